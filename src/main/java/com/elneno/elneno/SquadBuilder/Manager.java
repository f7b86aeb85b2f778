/*
 * Plain mutable record of a manager's id, name, nation id, base id, rating and rare value, with
 * one setter and one getter per field.
 */
package com.elneno.elneno.SquadBuilder;

public class Manager
{
    /**
     * No constructor sets these fields, so they read 0 or null until their setters run.
     */
    int id;
    String name;
    int nationId;
    int baseId;
    int rating;
    int rare;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setNationId(int nationId) { this.nationId = nationId; }
    public void setBaseId(int baseId) { this.baseId = baseId; }
    public void setRating(int rating) { this.rating = rating; }
    public void setRare(int rare) { this.rare = rare; }

    public int getId() { return this.id; }
    public String getName() { return this.name; }
    public int getNationId() { return this.nationId; }
    public int getBaseId() { return this.baseId; }
    public int getRating() { return this.rating; }
    public int getRare() { return this.rare; }
}
