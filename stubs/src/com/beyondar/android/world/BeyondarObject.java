// Plain stand-in for the BeyondAR augmented-reality renderer's BeyondarObject (the library is not served):
// an object of the AR world with a name and an image.
package com.beyondar.android.world;

public class BeyondarObject {
    private final long id;
    private String name;
    private int imageResource;

    public BeyondarObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }
}
