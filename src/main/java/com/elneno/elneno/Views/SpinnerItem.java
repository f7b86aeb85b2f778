package com.elneno.elneno.Views;

/**
 * One row of a filter spinner: a name, the id sent with the filter, an asset image path (empty for
 * none) and an extra id, such as a club's league.
 */
public class SpinnerItem {

    private String name = "";
    private int id;
    private String image = "";
    private int extraId;

    public SpinnerItem() {
    }

    public SpinnerItem(String name, int id, String image) {
        this.name = name;
        this.id = id;
        this.image = image;
    }

    public void setName(String name) { this.name = name; }
    public void setId(int id) { this.id = id; }
    public void setImage(String image) { this.image = image; }
    public void setExtraId(int extraId) { this.extraId = extraId; }

    public String getName() { return this.name; }
    public int getId() { return this.id; }
    public String getImage() { return this.image; }
    public int getExtraId() { return this.extraId; }
}
