/*
 * Reads tab-separated text files from a data folder and, at construction, rebuilds one SQLite file
 * per row of files.tsv in the output folder. Site and delete rows start with a file id and a
 * publish time. sitesAt replays the site rows up to a given time: it keeps the newest row per
 * siteUID and drops a site whose delete came at or after that row and by that time. lastUpdated is
 * the newest time of any row for the file. Type 2 files get the lookup tables, type 3 the amenity
 * tables, and any other type the sites tables.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement data-feed server (a small working replacement, test code only): reads the
 * text data under stubs/server/data and builds from it the SQLite files the feed serves (datasets,
 * metadata and the amenity file).
 */
public class FeedData {

    /** One line of files.tsv. */
    public static class FeedFile {
        public String id, name, title, description;
        public int type;
        public long baseTime;
    }

    public final Map<String, String> settings = new HashMap<>();
    public final List<FeedFile> files = new ArrayList<>();
    final List<String[]> countries, siteTypes, categories, operators, sites, deletes, amenity;
    public final Path dir;

    public FeedData(Path dataDir, Path outDir) throws IOException, SQLException {
        for (String[] row : read(dataDir, "settings.tsv")) settings.put(row[0], row[1]);
        for (String[] row : read(dataDir, "files.tsv")) {
            FeedFile f = new FeedFile();
            f.id = row[0];
            f.type = Integer.parseInt(row[1]);
            f.name = row[2];
            f.title = row[3];
            f.baseTime = Long.parseLong(row[4]);
            f.description = row[5];
            files.add(f);
        }
        countries = read(dataDir, "countries.tsv");
        siteTypes = read(dataDir, "siteTypes.tsv");
        categories = read(dataDir, "siteCategories.tsv");
        operators = read(dataDir, "operators.tsv");
        sites = read(dataDir, "sites.tsv");
        deletes = read(dataDir, "deletes.tsv");
        amenity = read(dataDir, "amenity.tsv");
        dir = Files.createDirectories(outDir);
        for (FeedFile f : files) build(f);
    }

    private static List<String[]> read(Path dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("uid\t")) continue;
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    public FeedFile file(String id) {
        for (FeedFile f : files) if (f.id.equals(id)) return f;
        return null;
    }

    /** The time of the file's newest change. */
    public long lastUpdated(FeedFile f) {
        long last = f.baseTime;
        for (String[] row : sites) if (row[0].equals(f.id)) last = Math.max(last, Long.parseLong(row[1]));
        for (String[] row : deletes) if (row[0].equals(f.id)) last = Math.max(last, Long.parseLong(row[1]));
        return last;
    }

    /**
     * The sites of a dataset as they stood at the given time, by siteUID: the newest row published
     * by then, unless the site was deleted after it.
     */
    public Map<String, String[]> sitesAt(String fileId, long time) {
        Map<String, String[]> state = new LinkedHashMap<>();
        for (String[] row : sites) {
            if (!row[0].equals(fileId) || Long.parseLong(row[1]) > time) continue;
            String[] old = state.get(row[2]);
            if (old == null || Long.parseLong(old[1]) <= Long.parseLong(row[1])) state.put(row[2], row);
        }
        for (String[] del : deletes) {
            String[] row = state.get(del[2]);
            if (del[0].equals(fileId) && Long.parseLong(del[1]) <= time && row != null
                    && Long.parseLong(row[1]) <= Long.parseLong(del[1])) state.remove(del[2]);
        }
        return state;
    }

    /** All current sites of the datasets (fileType 1). */
    public List<String[]> currentSites() {
        List<String[]> all = new ArrayList<>();
        for (FeedFile f : files) if (f.type == 1) all.addAll(sitesAt(f.id, lastUpdated(f)).values());
        return all;
    }

    public String name(List<String[]> table, String uid) {
        for (String[] row : table) if (row[0].equals(uid)) return row[1];
        return "";
    }

    public String[] country(String uid) {
        for (String[] row : countries) if (row[0].equals(uid)) return row;
        return new String[]{uid, "", ""};
    }

    public Path path(FeedFile f) {
        return dir.resolve(f.name);
    }

    private void build(FeedFile f) throws SQLException, IOException {
        Files.deleteIfExists(path(f));
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + path(f), new java.util.Properties());
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE databaseVersion (fileID TEXT, lastModified TEXT)");
            insert(c, "databaseVersion", Arrays.asList(new String[][]{{f.id, String.valueOf(lastUpdated(f))}}));
            if (f.type == 2) {
                s.execute("CREATE TABLE countries (countryUID INTEGER PRIMARY KEY, countryName TEXT NOT NULL DEFAULT '', countryAbbreviation TEXT NOT NULL DEFAULT '')");
                s.execute("CREATE TABLE siteTypes (siteTypeUID INTEGER PRIMARY KEY, siteTypeName TEXT)");
                s.execute("CREATE TABLE siteCategories (categoryUID INTEGER PRIMARY KEY, categoryName TEXT)");
                s.execute("CREATE TABLE operators (operatorUID INTEGER PRIMARY KEY, operatorName TEXT)");
                insert(c, "countries", countries);
                insert(c, "siteTypes", siteTypes);
                insert(c, "siteCategories", categories);
                insert(c, "operators", operators);
            } else if (f.type == 3) {
                s.execute("CREATE TABLE amenityProperties (propertyKey TEXT, propertyValue TEXT)");
                s.execute("CREATE TABLE amenityZipCode (zipCode TEXT, amenityGroupId INTEGER)");
                s.execute("CREATE TABLE amenityGroup (id INTEGER PRIMARY KEY, endDate TEXT)");
                for (String[] row : amenity) {
                    String table = row[0].equals("property") ? "amenityProperties" : row[0].equals("zip") ? "amenityZipCode" : "amenityGroup";
                    insert(c, table, Arrays.<String[]>asList(Arrays.copyOfRange(row, 1, 3)));
                }
            } else {
                s.execute("CREATE TABLE sites (siteUID INTEGER PRIMARY KEY, siteTypeUID INTEGER, siteCategory INTEGER, siteName TEXT,"
                        + " address1 TEXT NOT NULL DEFAULT '', address2 TEXT NOT NULL DEFAULT '', town TEXT NOT NULL DEFAULT '',"
                        + " county TEXT NOT NULL DEFAULT '', postcode TEXT NOT NULL DEFAULT '', countryUID INTEGER,"
                        + " latitude REAL, longitude REAL, siteDescription TEXT, siteWebsite TEXT, sitePhone TEXT, operatorUID INTEGER,"
                        + " ssid TEXT NOT NULL DEFAULT '', connectionTypeUID INTEGER, serviceProviderBrand TEXT,"
                        + " additionalSearchTerms TEXT NOT NULL DEFAULT '', canBeAmenity INTEGER DEFAULT 0)");
                s.execute("CREATE VIRTUAL TABLE virtualSites USING fts4(siteUID, addressText, keywordText)");
                List<String[]> rows = new ArrayList<>();
                // Dropping the file id and time from each row leaves columns that match the sites
                // table by position. insert binds every value as text and takes the column count
                // from the first row.
                for (String[] row : sitesAt(f.id, lastUpdated(f)).values()) rows.add(Arrays.copyOfRange(row, 2, row.length));
                insert(c, "sites", rows);
            }
        }
    }

    private static void insert(Connection c, String table, List<String[]> rows) throws SQLException {
        if (rows.isEmpty()) return;
        String marks = String.join(",", java.util.Collections.nCopies(rows.get(0).length, "?"));
        try (PreparedStatement p = c.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) p.setString(i + 1, row[i]);
                p.executeUpdate();
            }
        }
    }
}
