/*
 * Holds one squad slot: its FrameLayout container and holder position, plus the card view and
 * player attributes placed in it, all reached through plain setters and getters. The constructor
 * sets only the holder and holder position. Every other field keeps its default until a setter
 * runs.
 */
package com.elneno.elneno.SquadBuilder;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CardHolder
{
    View card;
    FrameLayout holder;

    /**
     * playerID, position and loyalty start at 0, an empty string and 0. The fields below start at
     * Java defaults, so their getters return 0 or null until set.
     */
    int playerID = 0;
    int baseID;
    String position = "";
    int loyalty = 0;

    int rating;
    int rare;
    int clubID;
    int leagueID;
    int nationID;
    int resID;
    String cardColor;
    /**
     * Null until either setPossiblePositions overload runs.
     */
    ArrayList<String> possiblePositions;
    int textColor;
    int textColorChemistry;
    int chemistry;
    /**
     * Set by the constructor and setHolderPosition, and kept apart from position, which
     * setPosition stores.
     */
    String holderPosition;
    String imageUrl;

    public CardHolder(FrameLayout holder, String position)
    {
        this.holder = holder;
        this.holderPosition = position;
    }

    public FrameLayout getHolder()
    {
        return holder;
    }

    public void setCard(View view)
    {
        this.card = view;
    }

    public void setHolder(FrameLayout view)
    {
        // Replaces only the container; holderPosition is left unchanged.
        this.holder = view;
    }

    public void setPlayerID(int playerID)
    {
        this.playerID = playerID;
    }

    public void setBaseID(int baseID) { this.baseID = baseID; }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public void setPossiblePositions(JSONArray positions)
    {
        // A fresh list replaces the old one on every call, so a null array leaves the field as an
        // empty list, not null.
        this.possiblePositions = new ArrayList<>();

        if(positions != null)
        {
            int len = positions.length();
            try
            {
                for(int i = 0; i < len; i++)
                {
                    // A JSONException stops parsing and is logged, keeping the entries added
                    // before the failing index.
                    this.possiblePositions.add(positions.getString(i));
                }
            }
            catch(JSONException e)
            {
                Log.e("Cannot parse positions", e.toString());
            }
        }
    }

    public void setPossiblePositions(ArrayList<String> positions)
    {
        // Stores the given reference itself, so later changes to the caller's list show here, and
        // a null argument makes the field null.
        this.possiblePositions = positions;
    }

    public void setLoyalty(int loyalty)
    {
        this.loyalty = loyalty;
    }

    public void setRating(int rating)
    {
        this.rating = rating;
    }

    public void setRare(int rare)
    {
        this.rare = rare;
    }

    public void setClubID(int clubID)
    {
        this.clubID = clubID;
    }

    public void setLeagueID(int leagueID)
    {
        this.leagueID = leagueID;
    }

    public void setNationID(int nationID)
    {
        this.nationID = nationID;
    }

    public void setResID(int resID)
    {
        this.resID = resID;
    }

    public void setCardColor(String cardColor)
    {
        this.cardColor = cardColor;
    }

    public void setChemistry(int chemistry)
    {
        this.chemistry = chemistry;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public void setChemistryTextColor(int textColor)
    {
        this.textColorChemistry = textColor;
    }

    public void setHolderPosition(String holderPosition) {this.holderPosition = holderPosition;}

    public void setImageUrl(String url) { this.imageUrl = url; }

    public View getCard()
    {
        // Null until setCard is called.
        return this.card;
    }

    public int getPlayerID()
    {
        return this.playerID;
    }

    public int getBaseID()
    {
        return this.baseID;
    }

    public int getLoyalty()
    {
        return this.loyalty;
    }

    public int getRating()
    {
        return this.rating;
    }

    public int getRare()
    {
        return this.rare;
    }

    public String getPosition()
    {
        return this.position;
    }

    public int getClubID()
    {
        return this.clubID;
    }

    public int getLeagueID()
    {
        return this.leagueID;
    }

    public int getNationID()
    {
        return this.nationID;
    }

    public int getResID()
    {
        return this.resID;
    }

    public String getCardColor()
    {
        return this.cardColor;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this holder's
     * positions.
     */
    public ArrayList<String> getPossiblePositions()
    {
        return this.possiblePositions;
    }

    public int getTextColor()
    {
        return this.textColor;
    }

    public int getChemistryTextColor()
    {
        return this.textColorChemistry;
    }

    public int getChemistry()
    {
        return this.chemistry;
    }

    public String getHolderPosition() {return this.holderPosition;}

    public String getImageUrl() { return this.imageUrl; }
}
