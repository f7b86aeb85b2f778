/*
 * Builds a three-tab filter screen (base, personal, stats), pre-fills each row from JSON passed in
 * the launching Intent, and returns the user's choices as JSON strings in the result Intent.
 * onCreate parses the extras into JSONArray fields. initFilters then builds the Filter lists, and
 * fillFilterList inflates one row per filter and binds each row's EditTexts or Spinner back into
 * its Filter. getFilters later reads those widgets through the Filters to serialise them. The
 * League spinner's listener reloads the Club spinner from an XML resource narrowed to that league.
 * Set returns RESULT_OK with the three strings, cancel and the toolbar's home return
 * RESULT_CANCELED, and the clear menu item resets every row.
 */
package com.elneno.elneno;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elneno.elneno.Adapters.SpinnerAdapter;
import com.elneno.elneno.Database.Filter;
import com.elneno.elneno.Database.InputFilterMinMax;
import com.elneno.elneno.Views.SpinnerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the widgets of all three tabs and the Filter lists that tie each row's widgets to its
 * table name. The lists stay null until initFilters runs in onCreate.
 */
public class FilterActivity extends AppCompatActivity {


    /**
     * Each layout receives the rows of one tab; the tab listeners keep exactly one of them
     * visible.
     */
    LinearLayout baseScrollView, personalScrollView, statsScrollView;
    private Button cancelButton, setButton, baseButton, personalButton, statsButton;
    /**
     * Set from GlobalFunctions.getFifaVersion before initFilters runs. It chooses which leagues
     * and clubs XML resources are read and whether the two workrate filters are added (only below
     * 25).
     */
    private int fifa;

    /**
     * Each position's spinner id is its index in this array, so "ST" gets 0 and "GK" gets 16.
     * Reordering it changes the ids written into the result JSON.
     */
    static String[] positions={"ST","CF","LW","LF","LM","RW","RF","RM","CAM","CM","CDM","LWB","LB","CB","RB","RWB","GK"};

    /**
     * Strips under the three tab buttons; the selected tab's strip is coloured #A51A1A and the
     * others #CDCDCD.
     */
    View indicator1, indicator2, indicator3;

    /**
     * baseJSON, personalJSON and statsJSON hold the filter state passed in, which is used to
     * restore rows. cardTypes, playStyles and roles hold option lists for spinners. Each stays
     * null when its extra is absent or fails to parse, and every reader checks for null.
     */
    JSONArray baseJSON, cardTypes, playStyles, roles, personalJSON, statsJSON;

    /**
     * Filled by initFilters in on-screen row order and read by getFilters and clearFilter; each
     * Filter holds the widgets bound to it in fillFilterList.
     */
    private ArrayList<Filter> baseFilters,personalFilters,statsFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, including the toolbar lookup
        // in initActionBar.
        setContentView(R.layout.activity_filter);
        initActionBar();
        // Read before initFilters, which uses it to pick resources and decide on the workrate
        // rows.
        fifa=GlobalFunctions.getFifaVersion(this);
        baseScrollView=(LinearLayout)findViewById(R.id.scroll_view_base);
        personalScrollView=(LinearLayout)findViewById(R.id.scroll_view_personal);
        statsScrollView=(LinearLayout)findViewById(R.id.scroll_view_stats);
        cancelButton=(Button)findViewById(R.id.cancel_button);
        setButton=(Button)findViewById(R.id.set_button);
        baseButton=(Button)findViewById(R.id.button_base);
        personalButton=(Button)findViewById(R.id.button_personal);
        statsButton=(Button)findViewById(R.id.button_stats);
        indicator1=findViewById(R.id.indicator_1);
        indicator2=findViewById(R.id.indicator_2);
        indicator3=findViewById(R.id.indicator_3);
        // With no extras, every array stays null, so range rows start empty and spinner rows start
        // at position 0.
        Bundle extras = getIntent().getExtras();
        String base=null,personal=null,stats=null,cardType=null,playStyle=null,role=null;
        if (extras != null) {
            base=extras.getString("base");
            personal=extras.getString("personal");
            stats=extras.getString("stats");
            // The three option lists are optional keys; the filter-state keys are read
            // unconditionally, and getString yields null for a missing key.
            if(extras.containsKey("cardTypes"))cardType=extras.getString("cardTypes");
            if(extras.containsKey("playStyles"))playStyle=extras.getString("playStyles");
            if(extras.containsKey("roles"))role=extras.getString("roles");
        }
        // The three filter-state arrays share one try, so a parse failure in base leaves personal
        // and stats unparsed (null) too, and a failure in personal leaves stats null.
        try{
            if(base!=null)baseJSON=new JSONArray(base);
            if(personal!=null)personalJSON=new JSONArray(personal);
            if(stats!=null) statsJSON=new JSONArray(stats);
        }catch(Exception e){
            Log.e("Error parsing filters",e.toString());
        }
        // Each option list has its own try, so one malformed list leaves only that list null and
        // its spinner with just "No filter".
        if(cardType!=null) {
            try {
                cardTypes = new JSONArray(cardType);
            } catch (Exception e) {
                Log.e("Error parsing types", e.toString());
            }
        }
        if(playStyle!=null) {
            try {
                playStyles = new JSONArray(playStyle);
            } catch (Exception e) {
                Log.e("Error parsing styles", e.toString());
            }
        }
        if(role!=null) {
            try {
                roles = new JSONArray(role);
            } catch (Exception e) {
                Log.e("Error parsing roles", e.toString());
            }
        }
        // initFilters must run after the option lists above are parsed, because it reads
        // cardTypes, playStyles and roles while building the spinners.
        setClickListeners();
        setTabListeners();
        initFilters();
    }





    /**
     * Each tab button shows its own layout, hides the other two and moves the highlight colour to
     * its own indicator. Which tab shows first depends only on the layout XML, since nothing here
     * selects a tab at start.
     */
    private void setTabListeners(){
        baseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseScrollView.setVisibility(View.VISIBLE);
                personalScrollView.setVisibility(View.GONE);
                statsScrollView.setVisibility(View.GONE);
                indicator1.setBackgroundColor(Color.parseColor("#A51A1A"));
                indicator2.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator3.setBackgroundColor(Color.parseColor("#CDCDCD"));
            }
        });
        personalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseScrollView.setVisibility(View.GONE);
                personalScrollView.setVisibility(View.VISIBLE);
                statsScrollView.setVisibility(View.GONE);
                indicator1.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator2.setBackgroundColor(Color.parseColor("#A51A1A"));
                indicator3.setBackgroundColor(Color.parseColor("#CDCDCD"));
            }
        });
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseScrollView.setVisibility(View.GONE);
                personalScrollView.setVisibility(View.GONE);
                statsScrollView.setVisibility(View.VISIBLE);
                indicator1.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator2.setBackgroundColor(Color.parseColor("#CDCDCD"));
                indicator3.setBackgroundColor(Color.parseColor("#A51A1A"));
            }
        });
    }

    /**
     * Builds the filters of each tab in display order and inflates them straight away.
     * fillFilterList depends on some names here: "Attacking WR", "Acceleration", "Att.
     * Positioning", "Vision", "Agility", "Interceptions" and "Jumping" trigger section headers,
     * and the row named "League" must sit directly before the Club row.
     */
    private void initFilters(){
        baseFilters=new ArrayList<>();
        baseFilters.add(new Filter("Rating","rating",true));
        baseFilters.add(new Filter("Pace","pace_tot",true));
        baseFilters.add(new Filter("Shooting","shooting_tot",true));
        baseFilters.add(new Filter("Passing","passing_tot",true));
        baseFilters.add(new Filter("Dribbling","dribbling_tot",true));
        baseFilters.add(new Filter("Defending","defending_tot",true));
        baseFilters.add(new Filter("Physical","heading_tot",true));
        // Slot 0 is "No filter" with id 0, then slot i holds positions[i-1] with id i-1. For
        // example, slot 1 is "ST" with id 0 and slot 17 is "GK" with id 16.
        SpinnerItem positionItems[]=new SpinnerItem[positions.length+1];
        positionItems[0]=new SpinnerItem("No filter",0,"");
        for(int i=1;i<positions.length+1;i++)positionItems[i]=new SpinnerItem(positions[i-1],i-1,"");
        baseFilters.add(new Filter("Position","position",positionItems,false));
        // Card types start with "No filter" (id -1), then one item per JSON entry whose id is
        // parsed from its "rare" string. An entry that fails to read or parse is logged and
        // skipped, and the loop continues with the next one.
        ArrayList<SpinnerItem> cards=new ArrayList<>();
        cards.add(new SpinnerItem("No filter",-1,""));
        if(cardTypes!=null){
            for(int i=0;i<cardTypes.length();i++){
                try{
                    JSONObject c=cardTypes.getJSONObject(i);
                    cards.add(new SpinnerItem(c.getString("type"),Integer.parseInt(c.getString("rare")),""));
                }catch(Exception e){
                    Log.e("Error parsing card type",e.toString());
                }
            }
        }
        // Same pattern as card types, with the name from "playstyle_name" and the id parsed from
        // the "playstyle_id" string.
        ArrayList<SpinnerItem> playstyles=new ArrayList<>();
        playstyles.add(new SpinnerItem("No filter",-1,""));
        if(playStyles!=null){
            for(int i=0;i<playStyles.length();i++){
                try{
                    JSONObject c=playStyles.getJSONObject(i);
                    playstyles.add(new SpinnerItem(c.getString("playstyle_name"),Integer.parseInt(c.getString("playstyle_id")),""));
                }catch(Exception e){
                    Log.e("Error parsing PlayStyle",e.toString());
                }
            }
        }
        ArrayList<SpinnerItem> rolesList=new ArrayList<>();
        rolesList.add(new SpinnerItem("No filter",-1,""));
        if(roles!=null){
            for(int i=0;i<roles.length();i++){
                try{
                    JSONObject c=roles.getJSONObject(i);
                    // The label is role_name plus "+", another "+" when plusplus is 1, then the
                    // position in parentheses. For example, name "X", plusplus 1 and position "ST"
                    // give "X++ (ST)"; with plusplus 0 it is "X+ (ST)".
                    String roleName=c.getString("role_name")+"+";
                    if(c.getInt("plusplus")==1)roleName+="+";
                    roleName+=" ("+c.getString("position")+")";
                    rolesList.add(new SpinnerItem(roleName,Integer.parseInt(c.getString("role_id")),""));
                }catch(Exception e){
                    Log.e("Error parsing role",e.toString());
                }
            }
        }
        // Added after Position, so the base tab lists the ranges, then Position, Card type,
        // PlayStyle and Role.
        baseFilters.add(new Filter("Card type","rare", cards.toArray(new SpinnerItem[0]),false));
        baseFilters.add(new Filter("PlayStyle","playstyle", playstyles.toArray(new SpinnerItem[0]),false));
        baseFilters.add(new Filter("Role","role", rolesList.toArray(new SpinnerItem[0]),false));
        // Both workrate filters reuse one item array, with ids High 3, Medium 2, Low 1 and "No
        // filter" 0. "Attacking WR" also gets the "Workrates" header in fillFilterList.
        if(fifa<25) {
            SpinnerItem[] workrates={new SpinnerItem("No filter", 0,""), new SpinnerItem("High", 3,""), new SpinnerItem("Medium", 2,""), new SpinnerItem("Low", 1,"")};
            baseFilters.add(new Filter("Attacking WR","awr", workrates, false));
            baseFilters.add(new Filter("Defensive WR","dwr", workrates, false));
        }

        // Tab 1 makes fillFilterList restore from baseJSON.
        fillFilterList(baseFilters,baseScrollView,1);

        // A leagueId of -1 keeps every item in the resource instead of narrowing by league.
        ArrayList<SpinnerItem> nations=getArrayListFromXml(R.xml.nations,-1);
        ArrayList<SpinnerItem> leagues;
        // Each value from 15 to 26 has its own leagues file; any other value, including those
        // above 26, falls back to leagues14.
        if(fifa==26) {
            leagues = getArrayListFromXml(R.xml.leagues26, -1);
        }else if(fifa==25) {
            leagues = getArrayListFromXml(R.xml.leagues25, -1);
        }else if(fifa==24){
            leagues = getArrayListFromXml(R.xml.leagues24, -1);
        }else if(fifa==23){
            leagues = getArrayListFromXml(R.xml.leagues23, -1);
        }else if(fifa==22){
            leagues = getArrayListFromXml(R.xml.leagues22, -1);
        }else if(fifa==21){
            leagues = getArrayListFromXml(R.xml.leagues21, -1);
        }else if(fifa==20){
            leagues = getArrayListFromXml(R.xml.leagues20, -1);
        }else if(fifa==19){
            leagues = getArrayListFromXml(R.xml.leagues19, -1);
        }else if(fifa==18){
            leagues = getArrayListFromXml(R.xml.leagues18, -1);
        }else if(fifa==17){
            leagues = getArrayListFromXml(R.xml.leagues17, -1);
        }else if(fifa==16){
            leagues = getArrayListFromXml(R.xml.leagues16, -1);
        }else if(fifa==15){
            leagues = getArrayListFromXml(R.xml.leagues15, -1);
        }else{
            leagues = getArrayListFromXml(R.xml.leagues14, -1);
        }
        // Club starts with only "No filter". Its real list is loaded by the League spinner's
        // listener set in fillFilterList.
        SpinnerItem[] clubs={new SpinnerItem("No filter",0,"")};
        SpinnerItem[] foot={new SpinnerItem("No filter",0,""),new SpinnerItem("Left",1,""),new SpinnerItem("Right",2,"")};
        personalFilters=new ArrayList<>();
        // Nation, League and Club ids come from the XML item_id values, and "No filter" is id 0.
        // League must stay directly before Club for the listener link in fillFilterList.
        personalFilters.add(new Filter("Nation","nation_id",nations.toArray(new SpinnerItem[nations.size()]),false));
        personalFilters.add(new Filter("League","league_id",leagues.toArray(new SpinnerItem[leagues.size()]),false));
        personalFilters.add(new Filter("Club","club_id",clubs,false));
        personalFilters.add(new Filter("Preferred Foot","preferred_foot",foot,false));
        // Date of Birth is the only row built with a date picker here. Its min and max hold
        // "yyyy-MM-dd" text and are written to the result as strings, not ints.
        personalFilters.add(new Filter("Date of Birth","dob",true,true));
        personalFilters.add(new Filter("Height (cm)","height",true,1,250));
        personalFilters.add(new Filter("Weight (kg)","weight",true,1,250));
        personalFilters.add(new Filter("Skillmoves (\u2605)","skillmoves",true,1,5));
        personalFilters.add(new Filter("Weak Foot (\u2605)","weak_foot",true,1,5));
        fillFilterList(personalFilters,personalScrollView,2);
        // Stats rows are grouped under headers, each triggered by the name of the group's first
        // row in fillFilterList (Acceleration opens "Pace", for example).
        statsFilters=new ArrayList<>();
        statsFilters.add(new Filter("Acceleration","acceleration",true));
        statsFilters.add(new Filter("Sprint speed","sprintspeed",true));
        statsFilters.add(new Filter("Att. Positioning","positioning",true));
        statsFilters.add(new Filter("Long Shots","longshot",true));
        statsFilters.add(new Filter("Finishing","finishing",true));
        statsFilters.add(new Filter("Volleys","volleys",true));
        statsFilters.add(new Filter("Shot Power","shotpower",true));
        statsFilters.add(new Filter("Penalties","penalties",true));
        statsFilters.add(new Filter("Vision","vision",true));
        statsFilters.add(new Filter("Short Pass","shortpass",true));
        statsFilters.add(new Filter("Crossing","crossing",true));
        statsFilters.add(new Filter("Long Pass","longpass",true));
        statsFilters.add(new Filter("Free Kick Acc.","fk_acc",true));
        statsFilters.add(new Filter("Curve","curve",true));
        statsFilters.add(new Filter("Agility","agility",true));
        statsFilters.add(new Filter("Ball Control","ball_control",true));
        statsFilters.add(new Filter("Balance","balance",true));
        statsFilters.add(new Filter("Dribbling","dribbling",true));
        statsFilters.add(new Filter("Reactions","reactions",true));
        statsFilters.add(new Filter("Composure","composure",true));
        statsFilters.add(new Filter("Interceptions","tact_aware",true));
        statsFilters.add(new Filter("Standing Tackle","standing_tackle",true));
        statsFilters.add(new Filter("Heading Acc.","heading_acc",true));
        statsFilters.add(new Filter("Slide Tackle","sliding_tackle",true));
        statsFilters.add(new Filter("Def. Awareness","marking",true));
        statsFilters.add(new Filter("Jumping","jumping",true));
        statsFilters.add(new Filter("Strength","strength",true));
        statsFilters.add(new Filter("Stamina","stamina",true));
        statsFilters.add(new Filter("Aggression","aggression",true));
        fillFilterList(statsFilters,statsScrollView,3);
    }

    /**
     * Inflates one row per filter into the given layout, using a range row (min/max fields) or a
     * spinner row. Each row is restored from the saved JSON for its tab, and its widgets are
     * stored in its Filter so getFilters and clearFilter can reach them later. Rows are striped by
     * index.
     */
    private void fillFilterList(ArrayList<Filter> filters, LinearLayout layout, final int tab){
        final LayoutInflater inflater = LayoutInflater.from(this);
        JSONArray array;
        // Any tab value other than 1 or 2 reads statsJSON.
        if(tab==1) array=baseJSON;
        else if(tab==2)array=personalJSON;
        else array=statsJSON;
        for (int i = 0; i < filters.size(); i++) {
            View inflatedLayout = filters.get(i).isRange() ? inflater.inflate(R.layout.filter_range_row, null)
                    : inflater.inflate(R.layout.filter_spinner_row, null);
            // The header lives inside the row layout and is hidden by default; only the row that
            // opens a group shows it with a title.
            if(filters.get(i).name.equals("Attacking WR")){
                setFilterHeader(inflatedLayout,"Workrates");
            }else if(filters.get(i).name.equals("Acceleration")){
                setFilterHeader(inflatedLayout,"Pace");
            }else if(filters.get(i).name.equals("Att. Positioning")){
                setFilterHeader(inflatedLayout,"Shooting");
            }else if(filters.get(i).name.equals("Vision")){
                setFilterHeader(inflatedLayout,"Passing");
            }else if(filters.get(i).name.equals("Agility")){
                setFilterHeader(inflatedLayout,"Dribbling");
            }else if(filters.get(i).name.equals("Interceptions")){
                setFilterHeader(inflatedLayout,"Defending");
            }else if(filters.get(i).name.equals("Jumping")){
                setFilterHeader(inflatedLayout,"Physicality");
            }
            ((TextView)inflatedLayout.findViewById(R.id.filter_name)).setText(filters.get(i).name);
            if (filters.get(i).isRange()) {
                String min="";
                String max="";
                // Finds the saved entry whose "filter" matches this row's table name, ignoring
                // case. If several match, the last wins. A missing "min" or "max" leaves that
                // field empty. An exception stops the search but keeps what was already found.
                if(array!=null) {
                    try {
                        for(int j=0;j<array.length();j++) {
                            JSONObject o=array.getJSONObject(j);
                            if(o.getString("filter").equalsIgnoreCase(filters.get(i).getTableName())) {
                                if(o.has("min")) min=o.getString("min");
                                if(o.has("max")) max=o.getString("max");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error searching filters", e.toString());
                    }
                }
                final EditText minField=(EditText)inflatedLayout.findViewById(R.id.min);
                final EditText maxField=(EditText)inflatedLayout.findViewById(R.id.max);
                minField.setText(min);
                maxField.setText(max);
                // The fields are stored in the Filter, and clearFilter empties them through
                // minField and maxField.
                filters.get(i).setMinField(minField);
                filters.get(i).setMaxField(maxField);
                // Number rows get an InputFilterMinMax built from the filter's own limits on both
                // fields; date rows get no input filter and open pickers instead.
                if(!filters.get(i).isDatePicker()) {
                    minField.setFilters(new InputFilter[]{new InputFilterMinMax(filters.get(i).getMinLimit(), filters.get(i).getMaxLimit())});
                    maxField.setFilters(new InputFilter[]{new InputFilterMinMax(filters.get(i).getMinLimit(), filters.get(i).getMaxLimit())});
                }else{
                    // One Calendar is shared by this row's two listeners. Each onDateSet
                    // overwrites year, month and day before formatting, so the other field's
                    // earlier pick never shows through.
                    final Calendar myCalendar = Calendar.getInstance();
                    final DatePickerDialog.OnDateSetListener minDate = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The picker's month is zero-based, like Calendar.MONTH, and the
                            // pattern restores the calendar month. For example, year 1995,
                            // monthOfYear 2 and day 7 become "1995-03-07".
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                            minField.setText(sdf.format(myCalendar.getTime()));
                        }

                    };
                    final DatePickerDialog.OnDateSetListener maxDate = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            String myFormat = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.UK);
                            maxField.setText(sdf.format(myCalendar.getTime()));
                        }

                    };
                    // Making the field unfocusable means a tap runs the click listener and opens
                    // the picker instead of the keyboard.
                    minField.setFocusable(false);
                    minField.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The picker opens on the min date when one is set, otherwise on the
                            // max date, otherwise on 1990-01-01 (month 0 is January). For example,
                            // "2001-12-25" opens at y 2001, m 11, d 25. Text that does not split
                            // into three parts keeps the default.
                            int y=1990;
                            int m=0;
                            int d=1;
                            if(minField.getText().length()>0){
                                String[] date=minField.getText().toString().split("-");
                                if(date.length==3) {
                                    y = Integer.parseInt(date[0]);
                                    m = Integer.parseInt(date[1]) - 1;
                                    d = Integer.parseInt(date[2]);
                                }
                            }else if(maxField.getText().length()>0){
                                String[] date=maxField.getText().toString().split("-");
                                if(date.length==3) {
                                    y = Integer.parseInt(date[0]);
                                    m = Integer.parseInt(date[1]) - 1;
                                    d = Integer.parseInt(date[2]);
                                }
                            }
                            new DatePickerDialog(FilterActivity.this, minDate, y,
                                    m,d).show();
                        }
                    });
                    maxField.setFocusable(false);
                    maxField.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Mirror of the min listener: it prefers the max date and falls back
                            // to the min date, then to 1990-01-01.
                            int y=1990;
                            int m=0;
                            int d=1;
                            if(maxField.getText().length()>0){
                                String[] date=maxField.getText().toString().split("-");
                                if(date.length==3) {
                                    y = Integer.parseInt(date[0]);
                                    m = Integer.parseInt(date[1]) - 1;
                                    d = Integer.parseInt(date[2]);
                                }
                            }else if(minField.getText().length()>0){
                                String[] date=minField.getText().toString().split("-");
                                if(date.length==3) {
                                    y = Integer.parseInt(date[0]);
                                    m = Integer.parseInt(date[1]) - 1;
                                    d = Integer.parseInt(date[2]);
                                }
                            }
                            new DatePickerDialog(FilterActivity.this, maxDate, y,
                                    m,d).show();
                        }
                    });
                }
            } else {
                // The adapter receives a String array of the same length as items, with every
                // element null, alongside the items themselves.
                SpinnerItem[] items=filters.get(i).getSpinnerItems();
                Spinner spinner=((Spinner)inflatedLayout.findViewById(R.id.spinner));
                spinner.setAdapter(new SpinnerAdapter(this, R.layout.image_spinner_row, new String[items.length], items));
                filters.get(i).setSpinner(spinner);
                // Position 0 is "No filter" for every spinner built in initFilters, so a row with
                // no saved entry starts unfiltered. A later matching entry overrides an earlier
                // one.
                int position=0;
                if(array!=null) {
                    try {
                        for(int j=0;j<array.length();j++) {
                            JSONObject o=array.getJSONObject(j);
                            if(o.getString("filter").equalsIgnoreCase(filters.get(i).getTableName())) {
                                position=o.getInt("position");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Error searching filters", e.toString());
                    }
                }
                // Club is skipped because its list holds only "No filter" at this point; its saved
                // position is applied by the league listener once the clubs are loaded.
                if(!filters.get(i).getName().equals("Club")) spinner.setSelection(position);
                // The listener goes on the spinner of the row before any row directly after one
                // named "League"; in this screen that is Club.
                if(i>0){
                    if(filters.get(i-1).getName().equals("League")){
                        // Copied into finals for the anonymous listener: currentIndex is the club
                        // row's index and finalPosition is the club position restored from JSON.
                        final int currentIndex=i;
                        final int finalPosition = position;
                        // Reload the club list whenever the league selection changes
                        filters.get(i-1).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // A field of the listener instance, so resetting it to 0 after the
                            // first load carries over to every later league change.
                            int clubPosition = finalPosition;

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The league id comes from the league items at the selected
                                // position. "No filter" has id 0, so choosing it disables the club
                                // spinner.
                                int leagueId=filters.get(currentIndex-1).getSpinnerItems()[position].getId();
                                // The club list's items and selection are only replaced when a
                                // real league is chosen. When the league is set back to "No
                                // filter", the club spinner keeps its last list and selection but
                                // is disabled.
                                if(leagueId>0) {
                                    ArrayList<SpinnerItem> clubs;
                                    // Same version-to-file mapping as the leagues, with clubs14 as
                                    // the fallback for any other value.
                                    if(fifa==26) clubs = getArrayListFromXml(R.xml.clubs26, leagueId);
                                    else if(fifa==25) clubs = getArrayListFromXml(R.xml.clubs25, leagueId);
                                    else if(fifa==24){
                                        clubs = getArrayListFromXml(R.xml.clubs24, leagueId);
                                    }else if(fifa==23){
                                        clubs = getArrayListFromXml(R.xml.clubs23, leagueId);
                                    }else if(fifa==22){
                                        clubs = getArrayListFromXml(R.xml.clubs22, leagueId);
                                    }else if(fifa==21){
                                        clubs = getArrayListFromXml(R.xml.clubs21, leagueId);
                                    }else if(fifa==20){
                                        clubs = getArrayListFromXml(R.xml.clubs20, leagueId);
                                    }else if(fifa==19){
                                        clubs = getArrayListFromXml(R.xml.clubs19, leagueId);
                                    }else if(fifa==18){
                                        clubs = getArrayListFromXml(R.xml.clubs18, leagueId);
                                    }else if(fifa==17){
                                        clubs = getArrayListFromXml(R.xml.clubs17, leagueId);
                                    }else if(fifa==16){
                                        clubs = getArrayListFromXml(R.xml.clubs16, leagueId);
                                    }else if(fifa==15){
                                        clubs = getArrayListFromXml(R.xml.clubs15, leagueId);
                                    }else{
                                        clubs = getArrayListFromXml(R.xml.clubs14, leagueId);
                                    }
                                    // The Filter's items are replaced together with the adapter,
                                    // so the position getFilters reads still indexes the list the
                                    // user sees.
                                    SpinnerItem[] items= clubs.toArray(new SpinnerItem[clubs.size()]);
                                    filters.get(currentIndex).setSpinnerItems(items);
                                    SpinnerAdapter adapter=new SpinnerAdapter(FilterActivity.this, R.layout.image_spinner_row, new String[items.length], items);
                                    filters.get(currentIndex).getSpinner().setAdapter(adapter);
                                    // clubPosition is the club position restored from the
                                    // incoming JSON when the screen was built. It applies to the
                                    // first club list only; a later league starts at "No filter".
                                    filters.get(currentIndex).getSpinner().setSelection(clubPosition);
                                    clubPosition = 0;
                                    // Re-enabled here because choosing "No filter" for the league
                                    // earlier may have disabled it.
                                    filters.get(currentIndex).getSpinner().setEnabled(true);
                                }else{
                                    filters.get(currentIndex).getSpinner().setEnabled(false);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                }
            }
            // Even indices get #F9F9F9 and odd ones are transparent; the index restarts at 0 for
            // each tab.
            if (i%2==0)inflatedLayout.findViewById(R.id.wrapper).setBackgroundColor(Color.parseColor("#F9F9F9"));
            else inflatedLayout.findViewById(R.id.wrapper).setBackgroundColor(Color.TRANSPARENT);

            layout.addView(inflatedLayout);
        }
    }

    /**
     * Reveals the row's hidden header section and puts the group title in it.
     */
    private void setFilterHeader(View v, String name){
        v.findViewById(R.id.header).setVisibility(View.VISIBLE);
        ((TextView)v.findViewById(R.id.title)).setText(name);
    }

    /**
     * Lists that were never built are skipped. Range rows are emptied and spinners go back to
     * position 0, which is "No filter" for each list built in initFilters.
     */
    private void clearFilter(ArrayList<Filter> filters){
        if(filters!=null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).isRange()) {
                    filters.get(i).minField.setText("");
                    filters.get(i).maxField.setText("");
                } else {
                    filters.get(i).spinner.setSelection(0);
                }
            }
        }
    }

    /**
     * Serialises one tab's rows. A range row is written only when min or max is non-empty, with
     * "range" 1, and number text is parsed to int while date text stays a string. Every spinner
     * row is written, even at "No filter", with its item id as "value", its index as "position"
     * and "range" 0. A row that throws is logged and left out. For example, Height min "170" with
     * an empty max gives filter "height", min 170, range 1.
     */
    private String getFilters(ArrayList<Filter> filters){
        JSONArray filterArray=new JSONArray();
        for (int i=0;i<filters.size();i++){
            if(filters.get(i).isRange()){
                String min=filters.get(i).getMinValue();
                String max=filters.get(i).getMaxValue();
                if(min.length()>0 || max.length()>0){
                    JSONObject o=new JSONObject();
                    try {
                        o.put("filter",filters.get(i).getTableName());
                        if(min.length()>0) {
                            if(!filters.get(i).isDatePicker())o.put("min", Integer.parseInt(min));
                            else o.put("min", min);
                        }
                        if(max.length()>0) {
                            if(!filters.get(i).isDatePicker())o.put("max", Integer.parseInt(max));
                            else o.put("max", max);
                        }
                        o.put("range",1);
                        filterArray.put(o);
                    }catch(Exception e){
                        Log.e("Error setting JSON",e.toString());
                    }
                }
            }else{
                JSONObject o=new JSONObject();
                try {
                    SpinnerItem items[]=filters.get(i).getSpinnerItems();
                    // Indexes into the Filter's current items; for Club these are the items the
                    // league listener last loaded.
                    int position=filters.get(i).getSpinner().getSelectedItemPosition();
                    o.put("filter", filters.get(i).getTableName());
                    o.put("value",items[position].getId());
                    // Stored so that fillFilterList can restore the selection when this string is
                    // passed back in under the same key.
                    o.put("position",position);
                    o.put("range",0);
                    filterArray.put(o);
                }catch(Exception e){
                    Log.e("Error setting JSON",e.toString());
                }
            }
        }
        // Returns "[]" when no row produced an entry.
        return filterArray.toString();
    }

    /**
     * Uses the same keys "base", "personal" and "stats" that onCreate reads. It then finishes with
     * RESULT_OK, so the caller receives all three strings together.
     */
    private void sendFilters(){
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("base",getFilters(baseFilters));
        b.putString("personal",getFilters(personalFilters));
        b.putString("stats",getFilters(statsFilters));
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cancel finishes with RESULT_CANCELED and an empty Intent, so no filter strings are returned.
     * Set serialises all three tabs through sendFilters.
     */
    private void setClickListeners(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFilters();
            }
        });
    }

    /**
     * Pull-parses an XML resource of item elements into spinner items, always starting with "No
     * filter" (id 0). Each item's item_name, item_id and item_league_id are taken from the text
     * read just before that child's end tag. A leagueId of -1 keeps every item; any other value
     * keeps only items whose extra id equals it.
     */
    private ArrayList<SpinnerItem>  getArrayListFromXml(int resource, int leagueId){
        ArrayList<SpinnerItem> items=new ArrayList<>();
        items.add(new SpinnerItem("No filter",0,""));
        XmlResourceParser xrp= this.getResources().getXml(resource);
        try{
            int eventType = xrp.getEventType();
            SpinnerItem input = new SpinnerItem();
            String value = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is only used for start and end tag events, where it names the element.
                String name = xrp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A fresh object for each item keeps edits to this item from reaching the
                        // items already added to the list.
                        if(name.equalsIgnoreCase("item")) {
                            input = new SpinnerItem();
                        }
                        break;
                    // Only the most recent text is kept, and each child end tag consumes it.
                    case XmlPullParser.TEXT:
                        value = xrp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if(name.equalsIgnoreCase("item")){
                            if(leagueId==-1) items.add(input);
                            else if(input.getExtraId()==leagueId)items.add(input);
                        }else if(name.equalsIgnoreCase("item_name")){
                            input.setName(value);
                        }else if(name.equalsIgnoreCase("item_id")){
                            // The image path depends on the resource. Nations get "flags/<id>.jpg"
                            // and every clubs resource gets "clubbadges/<id>.png", for example id
                            // 14 gives "flags/14.jpg". Leagues get an empty path.
                            input.setId(Integer.parseInt(value));
                            if(resource==R.xml.nations) input.setImage("flags/"+Integer.parseInt(value)+".jpg");
                            else if(resource==R.xml.clubs14||resource==R.xml.clubs15||resource==R.xml.clubs16
                                    ||resource==R.xml.clubs17||resource==R.xml.clubs18||resource==R.xml.clubs19
                                    ||resource==R.xml.clubs20||resource==R.xml.clubs21||resource==R.xml.clubs22
                                    ||resource==R.xml.clubs23||resource==R.xml.clubs24||resource==R.xml.clubs25
                                    ||resource==R.xml.clubs26){
                                input.setImage("clubbadges/"+Integer.parseInt(value)+".png");
                            }else input.setImage("");
                        }else if(name.equalsIgnoreCase("item_league_id")){
                            input.setExtraId(Integer.parseInt(value));
                        }
                        break;
                    default:
                        break;
                }
                eventType = xrp.next();
            }
        }catch(Exception e){
            Log.e("Error parsing items",e.toString());
        }
        // The resource parser is closed after the loop, whether or not parsing failed.
        xrp.close();
        return items;
    }

    /**
     * Installs the toolbar as the action bar with a back icon, whose taps arrive in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar(){
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        actionBar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.back_material));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    /**
     * Home finishes with RESULT_CANCELED, like the cancel button. Clear resets all three tabs but
     * keeps the screen open, so nothing is returned until Set or cancel is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                return true;
            case R.id.clear:
                clearFilter(baseFilters);
                clearFilter(personalFilters);
                clearFilter(statsFilters);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
