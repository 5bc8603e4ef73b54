package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.FeedServer.Reply;

/**
 * The finder's map services and report-a-problem on the replacement server (a small working
 * replacement, test code only): the count of sites in a bounding box (/cgi-bin/count.pl), the
 * coverage tiles (/cgi-bin/tiles.pl: a 256x256 PNG with a dot for each site on the tile) and the
 * feedback form (/cgi-bin/3/submitFeedback.pl: errorStatus.errorCode 0 for an array of one object
 *, an error otherwise). Answers come from FeedData's sites; the feedback received is kept in
 * {@link #feedback}.
 */
public class FinderEndpoints {

    private final FeedData data;
    /** The feedback objects accepted, oldest first. */
    public final List<JsonObject> feedback = new ArrayList<>();

    FinderEndpoints(FeedServer server) {
        data = server.data;
        server.handle("/cgi-bin/count.pl", this::count);
        server.handle("/cgi-bin/tiles.pl", this::tile);
        server.handle("/cgi-bin/3/submitFeedback.pl", this::submitFeedback);
    }

    private List<double[]> sitesIn(double south, double west, double north, double east) {
        List<double[]> found = new ArrayList<>();
        for (String[] site : data.currentSites()) {
            double lat = Double.parseDouble(site[12]), lon = Double.parseDouble(site[13]);
            if (lat >= south && lat <= north && lon >= west && lon <= east) found.add(new double[]{lat, lon});
        }
        return found;
    }

    private Reply count(Map<String, String> p, Object x) {
        JsonObject root = new JsonObject();
        root.addProperty("layerName", p.get("layerName"));
        root.addProperty("totalInAllLayers", sitesIn(num(p, "bllat"), num(p, "bllon"), num(p, "trlat"), num(p, "trlon")).size());
        return Reply.json(root.toString());
    }

    private static double num(Map<String, String> p, String key) {
        return Double.parseDouble(p.get(key).replace(',', '.'));
    }

    /** Web-mercator tile "x y z" as Google Maps numbers them. */
    private Reply tile(Map<String, String> p, Object x) throws Exception {
        String[] xyz = p.get("tile").trim().split("[ +]+");
        int tx = Integer.parseInt(xyz[0]), ty = Integer.parseInt(xyz[1]), z = Integer.parseInt(xyz[2]);
        double n = Math.pow(2, z);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0, 120, 255, 160));
        for (double[] site : sitesIn(-90, -180, 90, 180)) {
            double px = (site[1] + 180) / 360 * n * 256 - tx * 256;
            double lat = Math.toRadians(site[0]);
            double py = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n * 256 - ty * 256;
            if (px >= -8 && px < 264 && py >= -8 && py < 264) g.fillOval((int) px - 8, (int) py - 8, 16, 16);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply submitFeedback(Map<String, String> p, Object x) {
        int code = 0;
        String message = "OK";
        try {
            JsonElement parsed = JsonParser.parseString(p.get("feedbackData"));
            JsonArray array = parsed.getAsJsonArray();
            JsonObject item = array.size() == 1 ? array.get(0).getAsJsonObject() : null;
            if (item == null || item.entrySet().isEmpty()) {
                code = 2;
                message = "Expected one feedback object";
            } else {
                feedback.add(item);
            }
        } catch (RuntimeException e) {
            code = 1;
            message = "feedbackData is missing or not JSON";
        }
        JsonObject status = new JsonObject();
        status.addProperty("errorCode", code);
        status.addProperty("errorMessage", message);
        JsonObject root = new JsonObject();
        root.add("errorStatus", status);
        return Reply.json(root.toString());
    }
}
