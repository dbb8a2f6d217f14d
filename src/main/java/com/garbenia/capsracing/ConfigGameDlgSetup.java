/*
 * Fills the settings panel of a host fragment and writes the choices back to the Level.
 * createListeners must be called before createView, which gives each spinner its listener. The
 * first createView hides the panel's other children, inflates the settings layout, sets its font
 * and fills three spinners; later calls only show that layout again. A selection goes from a
 * NumberSelectedListener to the matching setter on the level and then to setConfig. enableView and
 * disableView reach the spinners through the host fragment's view, and dispose drops the
 * references.
 */
package com.garbenia.capsracing;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlgSetup;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;

/**
 * Builds the game settings panel (number of players, launches and laps) inside a host fragment's
 * panel. A choice is written to the level and saved at once. It loads nothing from the server.
 */
public class ConfigGameDlgSetup implements ConfigDlgSetup {
    /**
     * Activity read for the current values and written on each change; null after dispose.
     */
    private Level level;
    /**
     * Host fragment whose view holds the spinners that enableView and disableView toggle.
     */
    private Fragment frg;
    /**
     * Only stored and returned here; getRepository reads through it.
     */
    private ConfigFilesLists configFilesLists;
    private AdapterView.OnItemSelectedListener playersListener, launchesListener, lapsListener;

    public ConfigGameDlgSetup(Level level, Fragment frg) {
        this.level = level;
        this.frg = frg;
    }

    /**
     * The spinner items are the numbers themselves, so the chosen text is the value stored.
     */
    private abstract static class NumberSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item text is parsed as an int, so an item "3" calls select(3). An item that is
            // not a whole number makes parseInt throw.
            select(Integer.parseInt(parent.getItemAtPosition(position).toString()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        abstract void select(int value);
    }

    @Override
    public void createListeners() {
        playersListener = new NumberSelectedListener() {
            @Override
            void select(int value) {
                // Choosing the value already held writes and saves nothing.
                if (level.getNumberOfPlayers() != value) {
                    level.setNumberOfPlayers(value);
                    level.setConfig();
                }
            }
        };
        launchesListener = new NumberSelectedListener() {
            @Override
            void select(int value) {
                if (level.getNumberOfLaunches() != value) {
                    level.setNumberOfLaunches(value);
                    level.setConfig();
                }
            }
        };
        lapsListener = new NumberSelectedListener() {
            @Override
            void select(int value) {
                if (level.getNumberOfLaps() != value) {
                    level.setNumberOfLaps(value);
                    level.setConfig();
                }
            }
        };
    }

    @Override
    public void createView(Level level, LayoutInflater inflater, ViewGroup container, RelativeLayout painel) {
        // Every child is hidden, including a settings view added by an earlier call, which the
        // else branch then shows again.
        for (int idx = 0; idx < painel.getChildCount(); idx++) {
            painel.getChildAt(idx).setVisibility(View.GONE);
        }

        // Looked up in the panel so the layout is inflated and the spinners are set up only on the
        // first call for that panel.
        View v = painel.findViewById(R.id.dlgSettings);
        if (v == null) {
            // Inflated without attaching, since it is added to painel and not to container.
            v = inflater.inflate(R.layout.config, container, false);
            painel.addView(v);

            // TypeFaceCached reads the font from the assets once per path, and later calls reuse
            // it.
            Typeface tf = TypeFaceCached.getTypeFace(level, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
            ((TextView) v.findViewById(R.id.configrationTitle)).setTypeface(tf);
            ((TextView) v.findViewById(R.id.configNumOfPlayers)).setTypeface(tf);
            ((TextView) v.findViewById(R.id.configNumOfLaunchs)).setTypeface(tf);
            ((TextView) v.findViewById(R.id.configNumOfLaps)).setTypeface(tf);

            configSpinner((Spinner) v.findViewById(R.id.configNumOfPlayersList), R.array.players_number,
                    level.getNumberOfPlayers(), playersListener);
            configSpinner((Spinner) v.findViewById(R.id.configNumOfLaunchesList), R.array.launches_number,
                    level.getNumberOfLaunches(), launchesListener);
            configSpinner((Spinner) v.findViewById(R.id.configNumOfLapsList), R.array.laps_number,
                    level.getNumberOfLaps(), lapsListener);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        painel.invalidate();
    }

    /**
     * Shows the values of the array with the current one selected; the listener is set after the
     * selection, so showing the panel saves nothing.
     */
    private void configSpinner(Spinner spinner, int arrayId, int current, AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(level, arrayId, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The current value is looked up by its text, so 4 laps finds the item "4". A value
        // missing from the array gives -1, and the spinner's selection is left as it is.
        int pos = adapter.getPosition(String.valueOf(current));
        if (pos >= 0) {
            // Passing false sets the position without animating the change.
            spinner.setSelection(pos, false);
        }
        spinner.setOnItemSelectedListener(listener);
    }

    @Override
    public boolean loadConfig() {
        // Nothing is loaded here, so false is returned.
        return false;
    }

    private void setViewEnabled(boolean enabled) {
        // If the host fragment has no view yet, or none any more, the call changes nothing.
        View v = frg.getView();
        if (v != null) {
            int[] ids = {R.id.configNumOfPlayersList, R.id.configNumOfLaunchesList, R.id.configNumOfLapsList};
            for (int id : ids) {
                View spinner = v.findViewById(id);
                if (spinner != null) {
                    spinner.setEnabled(enabled);
                }
            }
        }
    }

    @Override
    public void enableView() {
        setViewEnabled(true);
    }

    @Override
    public void disableView() {
        setViewEnabled(false);
    }

    @Override
    public void setConfigFilesLists(ConfigFilesLists configFilesLists) {
        this.configFilesLists = configFilesLists;
    }

    @Override
    public ConfigFilesLists getConfigFilesLists() {
        return configFilesLists;
    }

    @Override
    public String getRepository() {
        // Null until setConfigFilesLists gives a non-null list.
        return configFilesLists != null ? configFilesLists.getRepository() : null;
    }

    /** The settings panel has no icon. */
    @Override
    public ImageView getIcon() {
        return null;
    }

    /** Nothing to open from this panel; the transition control is released. */
    @Override
    public void pressButton() {
        level.getScreenTransitionControl().unBlocked();
    }

    @Override
    public void dispose() {
        // Drops the activity, fragment and listener references; configFilesLists is kept.
        level = null;
        frg = null;
        playersListener = null;
        launchesListener = null;
        lapsListener = null;
    }
}
