/*
 * Main menu screen, shown fullscreen and locked to portrait. It checks the nickname, lets the user
 * pick a server from tagged radio buttons, and starts Game_Activity with "nickname" and "server"
 * extras. A Handler loop swaps two campfire images to animate them, and a banner ad is loaded at
 * startup. The menu and loading layouts are toggled so the loading screen shows while the game
 * starts.
 */
package selsadex.surviveconquer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Menu_Activity extends AppCompatActivity {
    EditText nicknameField;
    Button btnEnterGame,btnChooseServer,btnExit;
    RelativeLayout chooseServerLayout;
    /**
     * These static fields hold the views of the most recently created menu instance.
     */
    static RelativeLayout menuLayout;
    static LinearLayout loadingScreen;
    LayoutInflater layoutInflater;
    ImageView imageView_campfire;
    boolean altered=false;
    /**
     * The chosen server index, matching the radio tags. The default 0 corresponds to the
     * single-player label.
     */
    int server=0;
    TextView versionLabel;
    String nickname;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_menu);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        nicknameField = findViewById(R.id.edt_nickname);
        btnEnterGame = findViewById(R.id.btn_menu_enterGame);
        btnChooseServer = findViewById(R.id.btn_chooseServer);
        btnExit = findViewById(R.id.btn_exit);
        imageView_campfire=findViewById(R.id.imageView_campfire);
        versionLabel=findViewById(R.id.versionLabel);
        chooseServerLayout = findViewById(R.id.chooseSeverLayout);
        loadingScreen = findViewById(R.id.loadingLayout);
        menuLayout = findViewById(R.id.menuLayout);

        menuLayout.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        chooseServerLayout.setVisibility(View.GONE);

        // Hides the soft keyboard as soon as the nickname field loses focus.
        nicknameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        final Handler handler = new Handler();
        final int delay = 500; //milliseconds

        // alternates the campfire image to animate it
        handler.postDelayed(new Runnable(){
            // first run comes after 500 ms and shows campfire2; re-posting itself keeps it
            // repeating every delay until the activity is destroyed
            public void run(){
                if(altered){
                    imageView_campfire.setImageResource(R.drawable.campfire1);
                }else{
                    imageView_campfire.setImageResource(R.drawable.campfire2);
                }
                altered=!altered;
                if (!isDestroyed())
                    handler.postDelayed(this, delay);
            }
        }, delay);

        versionLabel.setText("ver 1.0.2");
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById( R.id.adView);

        // A plain request with no extra targeting, sent after the ad SDK is initialised.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    public void enterGameClick(View view) {

        // The trimmed text is written back so the checks and the extra both use it. For example, "
        // ab " becomes "ab", which fails the three-character check.
        nicknameField.setText(nicknameField.getText().toString().trim());

        if(nicknameField.getText().toString().equals("")){
            Toast.makeText(getBaseContext(),"Please enter a nickname.",Toast.LENGTH_SHORT).show();
        }
        else if(nicknameField.getText().toString().length()<3)
            Toast.makeText(getBaseContext(),"Nickname needs to contain at least 3 characters.",Toast.LENGTH_SHORT).show();

        else{
            nickname=nicknameField.getText().toString();

            // Switches to the loading screen before launching the game. This method never switches
            // back.
            menuLayout.setVisibility(View.GONE);
            loadingScreen.setVisibility(View.VISIBLE);

            Intent gameScreen=new Intent(this,Game_Activity.class);
            gameScreen.putExtra("nickname",nickname);
            gameScreen.putExtra("server",server);
            startActivity(gameScreen);
        }

    }

    public void chooseServerClick(View view){
        // The tag must be a number that matches the radio button's child index. Every child of the
        // layout is cast to RadioButton.
        int tag=Integer.parseInt(view.getTag().toString());
        // Unchecks every other button, so only the tapped one stays checked.
        for(int i=0; i<chooseServerLayout.getChildCount(); i++){
            RadioButton radio = (RadioButton) chooseServerLayout.getChildAt(i);
            if(i==tag)
                radio.setChecked(true);
            else
                radio.setChecked(false);
        }
        server=tag;
        chooseServerLayout.setVisibility(View.GONE);


        // Only tags 0 and 1 relabel the button. Any other tag still sets server but leaves the
        // text unchanged.
        switch(tag){
            case 0:
                btnChooseServer.setText(R.string.mode_singlePlayer);
                break;
            case 1:
                btnChooseServer.setText(R.string.menu_servername1);
        }

    }

    public void exitClick(View view){
        // finish closes the activity, then System.exit ends the whole process.
        finish();
        System.exit(0);
    }

    /**
     * The chooser stays visible until a server is picked in chooseServerClick.
     */
    public void chooseServer(View view){
        chooseServerLayout.setVisibility(View.VISIBLE);
    }
    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so it works for whichever view last had focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
}
