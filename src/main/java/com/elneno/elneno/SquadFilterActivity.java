/*
 * Shows a screen of squad filters, restores any earlier choices passed in as JSON, and hands the
 * user's new choices back to the calling screen as a JSON string. onCreate reads the "base" extra
 * into baseJSON, and initFilters builds the Filter list and passes it to fillFilterList, which
 * inflates one row per filter and attaches its widgets to the matching Filter. Those widget
 * references are the shared state: getFilters serialises them when Set is tapped, and clearFilter
 * resets them from the menu. A spinner filter that follows one named "League" gets a listener that
 * reloads its items from the club XML for the current game version.
 */
package com.elneno.elneno;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SquadFilterActivity extends AppCompatActivity {

    /**
     * Container that each inflated filter row is appended to; it must be found before initFilters
     * runs.
     */
    LinearLayout baseScrollView;

    private Button cancelButton, setButton;

    /**
     * Filled by initFilters, and each entry gains its widget references in fillFilterList, so
     * clearFilter and getFilters only work after that.
     */
    private ArrayList<Filter> baseFilters;

    /**
     * Game version that selects which club XML resource the league listener loads.
     */
    private int fifa;

    /**
     * Earlier choices in the format getFilters produces; stays null when no "base" string was
     * passed or parsing failed, and every row then opens empty or at position 0.
     */
    JSONArray baseJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squad_filter);
        initActionBar();

        fifa = GlobalFunctions.getFifaVersion(this);

        baseScrollView = (LinearLayout) findViewById(R.id.scroll_view);

        cancelButton = (Button) findViewById(R.id.cancel_button);

        setButton = (Button) findViewById(R.id.set_button);

        // The launching intent must carry extras, since getString is called on them directly; only
        // a missing "base" key is tolerated.
        Bundle extras = getIntent().getExtras();
        String filterJSON = extras.getString("base");

        if (filterJSON != null)
        {
            // Malformed JSON is only logged, which leaves baseJSON null and opens the screen with
            // defaults.
            try {
                baseJSON = new JSONArray(filterJSON);
            }
            catch(Exception e)
            {
                Log.e("Error parsing filters", e.toString());
            }
        }

        // The button handlers read baseFilters only when tapped, and by then initFilters below has
        // filled it.
        setClickListeners();

        initFilters();
    }

    /**
     * Both filters are spinners; each item's id is what getFilters sends as "value" unless the
     * filter's useName() is true.
     */
    private void initFilters()
    {
        SpinnerItem[] spinnerItems;

        baseFilters = new ArrayList<>();

        spinnerItems = new SpinnerItem[2];
        // -1 rather than 0 marks "No filter" here, and getFilters still sends an entry for it,
        // since spinner filters always produce one.
        spinnerItems[0] = new SpinnerItem("No filter", -1, "");
        spinnerItems[1] = new SpinnerItem("100 chemistry only", 100, "");
        baseFilters.add(new Filter("Team Chemistry", "chemistry", spinnerItems, false, false));

        spinnerItems = new SpinnerItem[4];
        spinnerItems[0] = new SpinnerItem("No filter", 0, "");
        spinnerItems[1] = new SpinnerItem("Bronze", 1, "");
        spinnerItems[2] = new SpinnerItem("Silver", 2, "");
        spinnerItems[3] = new SpinnerItem("Gold", 3, "");
        baseFilters.add(new Filter("Squad Level", "level", spinnerItems, false, false));

        fillFilterList(baseFilters, baseScrollView);
    }

    /**
     * Restores values by matching each JSON entry's "filter" key, ignoring case, against the
     * filter's table name; range rows get text fields and other rows get a spinner.
     */
    private void fillFilterList(final ArrayList<Filter> filters, LinearLayout scrollView)
    {
        View v;

        EditText minField, maxField;

        LayoutInflater inflater = LayoutInflater.from(this);

        JSONArray filterJSON = baseJSON;

        int i, j;
        String tableName;

        for (i = 0; i < filters.size(); i++)
        {
            if (filters.get(i).isRange())
            {
                // Inflated without a parent; the row is attached at the end of the iteration with
                // addView.
                v = inflater.inflate(R.layout.filter_range_row, null);
            }
            else {
                v = inflater.inflate(R.layout.filter_spinner_row, null);
            }

            if (filters.get(i).name.equals("Team Chemistry"))
            {
                // Only the Team Chemistry row, the first in the list, shows the "Squad Details"
                // header.
                setFilterHeader(v, "Squad Details");
            }

            ((TextView) v.findViewById(R.id.filter_name)).setText(filters.get(i).name);

            if (filters.get(i).isRange())
            {
                minField = (EditText) v.findViewById(R.id.min);
                maxField = (EditText) v.findViewById(R.id.max);

                String min = "", max = "";

                if (filterJSON != null)
                {
                    try
                    {
                        // The loop does not stop on a match, so if two entries share a table name,
                        // the later one's min and max win.
                        for (j = 0; j < filterJSON.length(); j++)
                        {
                            JSONObject filterObject = filterJSON.getJSONObject(j);

                            tableName = filterObject.getString("filter");

                            if (tableName.equalsIgnoreCase(filters.get(i).getTableName()))
                            {
                                if (filterObject.has("min")) {
                                    // getFilters stores these bounds as numbers; getString returns
                                    // them as text, ready for the field.
                                    min = filterObject.getString("min");
                                }
                                if (filterObject.has("max")) {
                                    max = filterObject.getString("max");
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e("Error searching filters", e.toString());
                    }
                }

                minField.setText(min);
                maxField.setText(max);

                // The Filter keeps these field references so getFilters can read and clearFilter
                // can empty them later.
                filters.get(i).setMinField(minField);
                filters.get(i).setMaxField(maxField);

                minField.setFilters(new InputFilter[]{new InputFilterMinMax(filters.get(i).getMinLimit(), filters.get(i).getMaxLimit())});

                // Each field gets its own InputFilterMinMax instance built from the same limits.
                maxField.setFilters(new InputFilter[]{new InputFilterMinMax(filters.get(i).getMinLimit(), filters.get(i).getMaxLimit())});
            }
            else {
                SpinnerItem[] spinner_items = filters.get(i).getSpinnerItems();

                Spinner spinner = (Spinner) v.findViewById(R.id.spinner);

                // The label array passed here has the right length but holds only nulls; the
                // display data comes from spinner_items.
                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, R.layout.image_spinner_row, new String[spinner_items.length], spinner_items);

                spinner.setAdapter(spinnerAdapter);

                // Stored now because a following Club row looks up this spinner through the
                // previous filter when it is processed.
                filters.get(i).setSpinner(spinner);

                int position = 0;

                if (filterJSON != null)
                {
                    try
                    {
                        for (j = 0; j < filterJSON.length(); j++)
                        {
                            JSONObject filterObject = filterJSON.getJSONObject(j);

                            tableName = filterObject.getString("filter");

                            if (tableName.equalsIgnoreCase(filters.get(i).getTableName()))
                            {
                                // An entry without "position" throws, which is logged and ends the
                                // search for this filter, keeping whatever position was found so
                                // far.
                                position = filterObject.getInt("position");
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e("Error searching filters", e.toString());
                    }
                }

                // The club spinner is not given its saved position here, because its items are
                // replaced once the league listener fires. The saved position is applied in that
                // listener, after the matching club list has been loaded.
                if (!filters.get(i).getName().equals("Club")) {
                    spinner.setSelection(position);
                }

                // A club filter directly after a league filter gets its items from the selected league
                if (i > 0 && filters.get(i-1).getName().equals("League"))
                {
                    // Copied into final locals so the anonymous listener can use them after the
                    // loop has moved on.
                    final int index = i;
                    final int location = position;

                    // This replaces any earlier listener on the league spinner. It also fires for
                    // the league's initial selection, which is when the club list is first loaded.
                    filters.get(i-1).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            SpinnerItem[] items;

                            // position is the league spinner's index, so the id comes from the
                            // league filter's current items.
                            int league_id = filters.get(index-1).getSpinnerItems()[position].getId();

                            // A league id of 0 or less, such as the "No filter" entry, disables
                            // the club spinner instead of loading clubs.
                            if (league_id > 0) {
                                ArrayList<SpinnerItem> club_list;

                                // Versions 15 to 26 each have their own file; any other value,
                                // including one above 26, falls through to clubs14.
                                if (fifa == 26)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs26, league_id);
                                }
                                else if (fifa == 25)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs25, league_id);
                                }
                                else if (fifa == 24)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs24, league_id);
                                }
                                else if (fifa == 23)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs23, league_id);
                                }
                                else if (fifa == 22)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs22, league_id);
                                }
                                else if (fifa == 21)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs21, league_id);
                                }
                                else if (fifa == 20)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs20, league_id);
                                }
                                else if (fifa == 19)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs19, league_id);
                                }
                                else if (fifa == 18)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs18, league_id);
                                }
                                else if (fifa == 17)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs17, league_id);
                                }
                                else if (fifa == 16)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs16, league_id);
                                }
                                else if (fifa == 15)
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs15, league_id);
                                }
                                else
                                {
                                    club_list = getArrayListFromXml(R.xml.clubs14, league_id);
                                }

                                // The list always starts with the "No filter" item of id 0 that
                                // getArrayListFromXml adds first.
                                items = club_list.toArray(new SpinnerItem[club_list.size()]);

                                // Replacing the Filter's items keeps getFilters indexing the same
                                // array the spinner shows.
                                filters.get(index).setSpinnerItems(items);

                                SpinnerAdapter spinnerAdapter = new SpinnerAdapter(SquadFilterActivity.this, R.layout.image_spinner_row, new String[items.length], items);

                                filters.get(index).getSpinner().setAdapter(spinnerAdapter);

                                // location is the position restored from the incoming JSON, and it
                                // is applied on every league change. For example, with a saved
                                // position of 3, choosing any league selects the fourth entry of
                                // that league's club list.
                                filters.get(index).getSpinner().setSelection(location);

                                filters.get(index).getSpinner().setEnabled(true);
                            }
                            else
                            {
                                // A disabled spinner keeps its last selection, and getFilters
                                // still reads it.
                                filters.get(index).getSpinner().setEnabled(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }

            // Rows alternate: index 0 (Team Chemistry) is shaded and index 1 (Squad Level) is
            // transparent.
            if (i % 2 == 0)
            {
                v.findViewById(R.id.wrapper).setBackgroundColor(Color.parseColor("#F9F9F9"));
            }
            else
            {
                v.findViewById(R.id.wrapper).setBackgroundColor(Color.TRANSPARENT);
            }

            scrollView.addView(v);
        }
    }

    /**
     * Makes the row's header view visible and gives it the section title.
     */
    private void setFilterHeader(View v, String title)
    {
        LinearLayout header = (LinearLayout) v.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.title)).setText(title);
    }

    /**
     * Empties range fields and moves spinners to position 0. A null list is ignored, and the
     * screen stays open after clearing.
     */
    private void clearFilter(ArrayList<Filter> filters)
    {
        int i;
        if (filters != null) {
            for (i = 0; i < filters.size(); i++) {
                if (filters.get(i).isRange())
                {
                    filters.get(i).minField.setText("");
                    filters.get(i).maxField.setText("");
                } else
                {
                    filters.get(i).spinner.setSelection(0);
                }
            }
        }
    }

    /**
     * Builds the result array. A range filter is written only if a bound was typed, with "range"
     * 1. A spinner filter is always written, with "range" 0. For example, selecting "Gold" on
     * Squad Level when useName() is false yields
     * {"filter":"level","value":3,"position":3,"range":0}.
     */
    private String getFilters(ArrayList<Filter> filters)
    {
        JSONArray filterArray = new JSONArray();

        JSONObject filterObject;

        int i;

        int location;

        int min, max;

        String minValue, maxValue;

        SpinnerItem[] items;

        for (i = 0; i < filters.size(); i++)
        {
            if (filters.get(i).isRange())
            {
                minValue = filters.get(i).getMinValue();
                maxValue = filters.get(i).getMaxValue();

                if (minValue.length() > 0 || maxValue.length() > 0)
                {
                    filterObject = new JSONObject();

                    try
                    {
                        filterObject.put("filter", filters.get(i).getTableName());

                        if (minValue.length() > 0)
                        {
                            // Text that parseInt rejects throws before the object is added at the
                            // end of the try block, so the whole entry is dropped, not just that
                            // bound.
                            min = Integer.parseInt(minValue);

                            filterObject.put("min", min);
                        }

                        if (maxValue.length() > 0)
                        {
                            max = Integer.parseInt(maxValue);

                            filterObject.put("max", max);
                        }

                        filterObject.put("range", 1);

                        filterArray.put(filterObject);
                    }
                    catch (Exception e)
                    {
                        Log.e("Error filter JSON", e.toString());
                    }
                }
            }
            else
            {
                filterObject = new JSONObject();

                try
                {
                    items = filters.get(i).getSpinnerItems();

                    // If the spinner reports no selection (-1), indexing items throws and this
                    // filter's entry is skipped after logging.
                    location = filters.get(i).getSpinner().getSelectedItemPosition();

                    filterObject.put("filter", filters.get(i).getTableName());

                    if (filters.get(i).useName()) {
                        filterObject.put("value", items[location].getName());
                    }
                    else
                    {
                        filterObject.put("value", items[location].getId());
                    }

                    // The position is stored so that reopening this screen with the result
                    // restores the same selection in fillFilterList.
                    filterObject.put("position", location);
                    filterObject.put("range", 0);

                    filterArray.put(filterObject);
                }
                catch(Exception e)
                {
                    Log.e("Error setting filter", e.toString());
                }
            }
        }

        return filterArray.toString();
    }

    /**
     * Uses the same "base" key that onCreate reads, so the result can be passed straight back in
     * to reopen the screen with these choices.
     */
    private void sendFilters()
    {
        Intent i = new Intent();
        Bundle extras = new Bundle();

        extras.putString("base", getFilters(baseFilters));

        i.putExtras(extras);

        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Cancel returns an empty intent with RESULT_CANCELED, so the caller keeps its previous
     * filters.
     */
    private void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(RESULT_CANCELED, i);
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

    // An extraId of -1 keeps every item, otherwise only items whose league id matches
    private ArrayList<SpinnerItem> getArrayListFromXml(int id, int extraId)
    {
        // The first item is always "No filter" with id 0, added before any XML is read.
        ArrayList<SpinnerItem> teams = new ArrayList<SpinnerItem>();

        String text = "";

        SpinnerItem addedItem;

        teams.add(new SpinnerItem("No filter", 0, ""));

        // Reads the compiled XML resource as a pull-parser stream. The latest TEXT value is held
        // in text and assigned when the enclosing child tag closes, and the item is added when its
        // item tag closes.
        XmlResourceParser parser = getResources().getXml(id);
        try
        {
            int eventType = parser.getEventType();

            // Gives setters a target even if a child tag appears before the first item tag.
            addedItem = new SpinnerItem();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for TEXT events, but it is only used in the tag cases below.
                String name = parser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("item"))
                        {
                            addedItem = new SpinnerItem();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("item"))
                        {
                            if (extraId == -1)
                            {
                                teams.add(addedItem);
                            }
                            else if (addedItem.getExtraId() == extraId)
                            {
                                teams.add(addedItem);
                            }
                        }
                        else if (name.equalsIgnoreCase("item_name"))
                        {
                            addedItem.setName(text);
                        }
                        else if (name.equalsIgnoreCase("item_id"))
                        {
                            // A non-numeric id throws, which ends parsing; the items collected so
                            // far are still returned.
                            addedItem.setId(Integer.parseInt(text));
                            if (id == R.xml.nations)
                            {
                                // Image paths are set only for the nations file and the four
                                // oldest club files; other items keep whatever image the
                                // SpinnerItem default gives them.
                                addedItem.setImage("flags/" + Integer.parseInt(text) + ".jpg");
                            }
                            else if (id == R.xml.clubs14 || id == R.xml.clubs15 || id == R.xml.clubs16 || id == R.xml.clubs17)
                            {
                                addedItem.setImage("clubbadges/" + Integer.parseInt(text) + ".png");
                            }
                        }
                        else if (name.equalsIgnoreCase("item_league_id"))
                        {
                            addedItem.setExtraId(Integer.parseInt(text));
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch(Exception e)
        {
            Log.e("Error parsing items", e.toString());
        }
        // Runs after the loop whether parsing finished or failed.
        parser.close();

        return teams;
    }

    private void initActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Taps on this navigation icon arrive in onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_material));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:

                // Back navigation behaves like the Cancel button and returns no filters.
                i = new Intent();
                setResult(RESULT_CANCELED, i);
                finish();

                return true;

            case R.id.clear:
                // Only resets the widgets; the cleared state reaches the caller only if Set is
                // tapped afterwards.
                clearFilter(baseFilters);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
