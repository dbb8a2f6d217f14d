/*
 * Builds and controls the cap configuration section inside a panel owned by another fragment, with
 * the same preview and "body"/"print" buttons as ConfigCapDialogFragment. createListeners must run
 * before createView, which attaches those listeners to the buttons and creates them disabled.
 * loadConfig asks the Level to load the file lists under the "game_config_dialog" tag, and
 * enableView and disableView toggle the two buttons. Releasing a button stores "body" or "print"
 * in key, disables the GameConfigDialogFragment and, when its loadInfo returns false, calls
 * pressButton, which opens image selection for that key. dispose releases the lists and drops
 * every reference.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlgSetup;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;
import com.garbenia.games.core.util.Callback;

public class ConfigCapDlgSetup implements ConfigDlgSetup {
    /**
     * level and frg are nulled by dispose, so no method that uses them may run after dispose.
     */
    private Level level;
    private Fragment frg;
    private ConfigFilesLists configFilesLists;
    private View.OnTouchListener btnColorTouchListener, btnPrintTouchListener;
    /**
     * Name of the file list chosen by the last released button, "body" or "print". It is read by
     * pressButton and stays null until a button has been released.
     */
    private String key;
    /**
     * Assigned only when the view is first inflated, so it keeps pointing at the preview when
     * later createView calls just re-show the view.
     */
    private ImageView imgCapImg;

    public ConfigCapDlgSetup(Level level,
                             Fragment frg) {
        this.level = level;
        this.frg = frg;
    }

    /**
     * Must be called before createView; otherwise the buttons get null touch listeners and ignore
     * touches.
     */
    @Override
    public void createListeners() {
        Callback<View> btnColorTouchCallback = new Callback<View>() {
            @Override
            public void execute(View v) {
                ScreenAnimations.animScaleBotton(frg, v.getId());
            }
        };
        Callback<View> btnColorUnTouchCallback = new Callback<View>() {
            @Override
            public void execute(View v) {
                Animator anim = ScreenAnimations.animTouchBotton(frg, v.getId());
                anim.addListener(new AnimatorEndListener<Level>(level) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // key is set before anything else because pressButton reads it, both on
                        // the path below and whenever pressButton is called through
                        // ConfigDlgSetup.
                        key = "body";

                        GameConfigDialogFragment dlg = level.getGameConfigDialog();
                        dlg.disableConfigDlg();
                        // When loadInfo returns false the selection view opens at once; when it
                        // returns true only the transition control is unblocked and nothing is
                        // opened here.
                        if (!dlg.loadInfo()) {
                            pressButton();
                        } else {
                            target.getScreenTransitionControl().unBlocked();
                        }
                    }
                });
            }
        };
        btnColorTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.isClickable()) {
                    // Same pattern as the color listener: touches are forwarded only while
                    // clickable, and true is always returned so the event is consumed.
                    level.getScreenTransitionControl().touchBtn(v, event, btnColorTouchCallback, btnColorUnTouchCallback);
                }
                return true;
            }
        };

        Callback<View> btnPrintTouchCallback = new Callback<View>() {
            @Override
            public void execute(View v) {
                ScreenAnimations.animScaleBotton(frg, v.getId());
            }
        };
        Callback<View> btnPrintUnTouchCallback = new Callback<View>() {
            @Override
            public void execute(View v) {
                Animator anim = ScreenAnimations.animTouchBotton( frg, v.getId());
                anim.addListener(new AnimatorEndListener<Level>(level) {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Same flow as the color button, with "print" stored as the key.
                        key = "print";

                        GameConfigDialogFragment dlg = level.getGameConfigDialog();
                        dlg.disableConfigDlg();
                        if (!dlg.loadInfo()) {
                            pressButton();
                        } else {
                            target.getScreenTransitionControl().unBlocked();
                        }

                    }
                });
            }
        };
        btnPrintTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.isClickable()) {
                    level.getScreenTransitionControl().touchBtn(v, event, btnPrintTouchCallback, btnPrintUnTouchCallback);
                }
                return true;
            }
        };
    }

    @Override
    public void createView(Level level,
                           LayoutInflater inflater,
                           ViewGroup container,
                           RelativeLayout painel) {
        // Every child of the panel is hidden first, including this section from an earlier call.
        // The branch below makes only the cap view visible again.
        if (painel != null) {
            //
            // Nao coloca a tela de fundo visivel.
            //
            for (int idx = 0; idx < painel.getChildCount(); idx++) {
                View child = painel.getChildAt(idx);
                child.setVisibility(View.GONE);
            }
        }

        // The view is found by its id to tell a first build from a repeat call. The first call
        // inflates it without attaching and then adds it to the panel; later calls only set it
        // visible.
        View v = painel.findViewById(R.id.dlgConfigCap);
        if (v == null) {
            //
            // Constroi a tela.
            //
            v = inflater.inflate(R.layout.config_cap,
                                 container,
                                 false);
            painel.addView(v);

            imgCapImg = (ImageView) v.findViewById(R.id.imgCap);

            //
            // Atualiza o icone do boneco criado pelo usuario apenas por conforto para ele.
            //
            String fp = level.getCapIconBody2Path();
            if (fp != null) {
                Bitmap bmp = BitmapFactory.decodeFile(fp);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imgCapImg.setBackground(new BitmapDrawable(frg.getResources(), bmp));
                } else {
                    imgCapImg.setBackgroundDrawable(new BitmapDrawable(frg.getResources(), bmp));
                }
            }
            fp = level.getCapIconPrint2Path();
            if (fp != null) {
                Bitmap bmp = BitmapFactory.decodeFile(fp);
                imgCapImg.setImageDrawable(new BitmapDrawable(frg.getResources(), bmp));
            }

            Typeface tf = TypeFaceCached.getTypeFace(level, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
            TextView tv = (TextView) v.findViewById(R.id.configrationCapTitle);
            tv.setTypeface(tf);
            TextView colorBtn = (TextView) v.findViewById(R.id.configCapColorBtn);
            colorBtn.setTypeface(tf);
            colorBtn.setClickable(true);
            colorBtn.setOnTouchListener(btnColorTouchListener);
            // Both buttons start disabled and receive no touches until enableView enables them.
            colorBtn.setEnabled(false);

            colorBtn = (TextView) v.findViewById(R.id.configCapPrintBtn);
            colorBtn.setTypeface(tf);
            colorBtn.setClickable(true);
            colorBtn.setOnTouchListener(btnPrintTouchListener);
            colorBtn.setEnabled(false);
        } else {
            //
            // A tela ja foi construida, apenas a torna visivel.
            //
            v.setVisibility(View.VISIBLE);
        }

        // Forces a redraw after the visibility changes and the possible addView.
        painel.invalidate();
    }

    @Override
    public boolean loadConfig() {
        // Returns true only when a load was requested because no lists are held; false means the
        // lists already exist and nothing was requested.
        boolean ret = false;

        if (configFilesLists == null) {

            level.loadConfigFiles(this,
                                  Constants.REST_RESOURCE_CAP_TEXTURES_INFO + "/" + level.getLoacale(),
                                  "game_config_dialog");

            ret = true;
        }
        return ret;
    }

    @Override
    public void enableView() {
        // Buttons are looked up through the fragment's view, and each lookup is null-checked
        // because createView may not have built the cap section yet.
        View v = frg.getView();
        if (v != null) {

            TextView colorBtn = (TextView) v.findViewById(R.id.configCapColorBtn);
            if (colorBtn != null) {
                colorBtn.setEnabled(true);
            }

            colorBtn = (TextView) v.findViewById(R.id.configCapPrintBtn);
            if (colorBtn != null) {
                colorBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void disableView() {
        View v = frg.getView();
        if (v != null) {

            TextView colorBtn = (TextView) v.findViewById(R.id.configCapColorBtn);
            if (colorBtn != null) {
                colorBtn.setEnabled(false);
            }

            colorBtn = (TextView) v.findViewById(R.id.configCapPrintBtn);
            if (colorBtn != null) {
                colorBtn.setEnabled(false);
            }
        }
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
        // null while no lists are held.
        String ret = null;

        if (configFilesLists != null) {
            ret = configFilesLists.getRepository();
        }
        return ret;
    }

    @Override
    public ImageView getIcon() {
        return imgCapImg;
    }

    @Override
    public void dispose() {
        // The lists are disposed, but the field keeps the reference.
        if (configFilesLists != null) {
            configFilesLists.dispose();
        }
        level = null;
        frg = null;
        btnColorTouchListener = null;
        btnPrintTouchListener = null;
        imgCapImg = null;
    }

    @Override
    public void pressButton() {
        // Repository and file list come from the game config dialog, selected by key. If the Level
        // holds no such dialog, the transition control is unblocked instead so input is not left
        // locked.
        GameConfigDialogFragment dlg = level.getGameConfigDialog();
        if (dlg != null) {
            level.getScreenTransitionControl().showImageSelectionView("game_config_dialog",
                                                                      Constants.URL_REST + dlg.getRESTRepository(),
                                                                      dlg.getFilesListInfo(key));
        } else {
            level.getScreenTransitionControl().unBlocked();
        }
    }

}
