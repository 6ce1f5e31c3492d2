/*
 * Builds the start screen: counters for each offer category, an auto-scrolling image slider, three
 * tap-to-play videos, a language picker and a spoken reading of the about text. Each counter label
 * joins a string resource with a static Config.NOBRE value. Every time the screen starts,
 * BackTaskNbre posts to Config.URL_FOR_CALCUL off the main thread and writes new NOBRE1 to NOBRE3
 * values into Config. Those values reach the labels only when the labels are rebuilt, in the next
 * onCreate or in decrireApp2. A language change starts MainActivity in a new task and ends the
 * process.
 */
package zenvotia.sim2gmcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.smarteist.autoimageslider.DefaultSliderView;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderLayout;

import zenvotia.sim2gmcommerce.langueoutils.LocaleManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    Animation animation1;
    Button btnlogin,btnlangue;
    ImageView imageView;
    /**
     * Set in each onCreate, so it holds the most recently created instance of this screen.
     */
    public static Activity instance;
    TextView textView,textView2;
    TextToSpeech tts;

    VideoView videoView;
    VideoView videoView2;
    VideoView videoView3;

    TextView tNbre1, tNbre2, tNbre3, tNbre4, tNbre5, tNbre6;
    /**
     * Label texts for the six counters, built in onCreate; n1 to n5 also serve as the slide
     * descriptions.
     */
    String n1, n2, n3, n4, n5, n6;

    SliderLayout sliderLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        imageView = findViewById(R.id.rot);
        animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rot);

        btnlangue = findViewById(R.id.btnlangue);
        btnlogin = findViewById(R.id.btnlomainlogin);
        textView = findViewById(R.id.textpasinscrit0);
        textView2 = findViewById(R.id.textpasinscrit);
        tNbre1 = findViewById(R.id.text1);
        tNbre2 = findViewById(R.id.text2);
        tNbre3 = findViewById(R.id.text3);
        tNbre4 = findViewById(R.id.text4);
        tNbre5 = findViewById(R.id.text5);
        tNbre6 = findViewById(R.id.text6);

        // The labels do not follow the NOBRE numbering: the first label shows NOBRE2, the second
        // NOBRE4, the third NOBRE1 and the fourth NOBRE3. For example, with NOBRE2 equal to "12",
        // the first label reads the txt_acceuil1 text followed by " (12)".
        n1 = getString(R.string.txt_acceuil1) + " (" + Config.NOBRE2 + ")";
        n2 = getString(R.string.txt_acceuil2) + " (" + Config.NOBRE4 + ")";
        n3 = getString(R.string.txt_acceuil3) + " (" + Config.NOBRE1 + ")";
        n4 = getString(R.string.txt_acceuil4) + " (" + Config.NOBRE3 + ")";
        n5 = getString(R.string.txt_acceuil5) + " (" + Config.NOBRE5 + ")";
        n6 = getString(R.string.pr_sentation_sur_march_s) + " (" + Config.NOBRE6 + ")";

        tNbre1.setText(n1);
        tNbre2.setText(n2);
        tNbre3.setText(n3);
        tNbre4.setText(n4);
        tNbre5.setText(n5);
        tNbre6.setText(n6);

        btnlogin.setText(R.string.connexion);
        btnlangue.setText(R.string.choix_langue);

        textView.setText(R.string.pas_encore_inscrit);
        textView2.setText(R.string.inscrivez_vous);

        sliderLayout = findViewById(R.id.imageSlider);
        sliderLayout.setIndicatorAnimation(IndicatorAnimations.FILL); //set indicator animation
        sliderLayout.setScrollTimeInSec(2); //set scroll delay in seconds :

        // Runs after n1 to n5 are built, since each slide takes its description when it is
        // created; called earlier it would pass null descriptions.
        setSliderViews();

        // Passing this as the listener makes onInit below run once the speech engine is ready.
        tts = new TextToSpeech(this, this);

        videoView=findViewById(R.id.videoView);
        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(videoView);
        // The android.resource URI built from the package name and raw resource id points at the
        // bundled video, so playback needs no network.
        Uri uri=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.video_presentation);
        videoView.setMediaController(mediacontroller);
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        // A tap starts playback; the MediaController anchored to the view supplies the pause and
        // seek controls.
        videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoView.start();
            }
        });
        videoView2=findViewById(R.id.videoView2);
        MediaController mediacontroller2 = new MediaController(this);
        mediacontroller2.setAnchorView(videoView2);
        Uri uri2=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.video_marche);
        videoView2.setMediaController(mediacontroller2);
        videoView2.setVideoURI(uri2);
        videoView2.requestFocus();

        videoView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoView2.start();
            }
        });
        videoView3=findViewById(R.id.videoView3);
        MediaController mediacontroller3 = new MediaController(this);
        mediacontroller3.setAnchorView(videoView3);
        // videoView3 plays the same video_marche resource as videoView2.
        Uri uri3=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.video_marche);
        videoView3.setMediaController(mediacontroller3);
        videoView3.setVideoURI(uri3);
        videoView3.requestFocus();

        videoView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoView3.start();
            }
        });

        btnlangue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showchangeLanguageDialog();
            }
        });

    }
    private void setSliderViews() {
        // Five slides, indices 0 to 4; each case pairs one drawable with the matching label text
        // n1 to n5, and n6 is never used as a slide.
        for (int i = 0; i <= 4; i++) {
            DefaultSliderView sliderView = new DefaultSliderView(this);

            switch (i) {
                case 0:
                    sliderView.setImageDrawable(R.drawable.offre_imgjpg);
                    sliderView.setDescription(n1);
                    break;
                case 1:
                    sliderView.setImageDrawable(R.drawable.vivrierlogo);
                    sliderView.setDescription(n2);
                    break;
                case 2:
                    sliderView.setImageDrawable(R.drawable.indexbetail);
                    sliderView.setDescription(n3);
                    break;
                case 3:
                    sliderView.setImageDrawable(R.drawable.vivrier_img);
                    sliderView.setDescription(n4);
                    break;
                case 4:
                    sliderView.setImageDrawable(R.drawable.imagesviv2);
                    sliderView.setDescription(n5);
                    break;
            }
            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            sliderLayout.addSliderView(sliderView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, so the counts are fetched
        // again each time; a new task object is needed each time because an AsyncTask can be
        // executed only once.
        new BackTaskNbre().execute(Config.URL_FOR_CALCUL);
    }

    /**
     * Opens the login screen and finishes this one, so Back from there does not come here.
     */
    public void inscrip(View view) {
        startActivity(new Intent(MainActivity.this,LoginActivity.class));
        finish();


    }

    /**
     * Opens the registration screen and finishes this one as well.
     */
    public void connecter(View view) {
        startActivity(new Intent(MainActivity.this,RegisterActivity.class));
        finish();

    }
    /**
     * Sets the default Locale and updates the base context resources, then stores the code under
     * "My_Lang" in the private "Settings" preferences.
     */
    public void setAppLocal(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext()
                .getResources()
                .updateConfiguration(configuration,getBaseContext()
                        .getResources().getDisplayMetrics());
        //save data to shared preferences
        SharedPreferences.Editor editor = getSharedPreferences("Settings",MODE_PRIVATE).edit();
        editor.putString("My_Lang",lang);
        editor.apply();

    }
    public void showchangeLanguageDialog()
    {
        final String[] listLanguage = new String[]
                {
                        getString(R.string.fran_ais),
                        getString(R.string.anglais),
                        getString(R.string.portugais)
                };
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
        mBuilder.setTitle(R.string.choix_langue);
        // -1 means no item is preselected; the tapped index picks the code: 0 "fr", 1 "en", 2
        // "pt".
        mBuilder.setSingleChoiceItems(listLanguage, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    setNewLocale("fr",true);
                }
                else if (which == 1){
                    setNewLocale("en",true);
                }
                if (which == 2){
                    setNewLocale("pt",true);
                }
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * LocaleManager.setNewLocale gets the language first. Then a fresh MainActivity is started in
     * a new task that clears the old one. With restartProcess true, System.exit ends this process
     * right after, so the caller does not go on, and the return value is only seen when
     * restartProcess is false.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        LocaleManager.setNewLocale(this,language);
        startActivity(new Intent(this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if(restartProcess) {
            System.exit(0);
        }

        return true;
    }
    public void changeLangue(View view) {
        setNewLocale("en",true);
    }

    public void changeLangueFr(View view) {
        setNewLocale("fr", true);}

    public void changeLanguePt(View view) {
        setNewLocale("pt",true);
    }

    public void decrireApp(View view) {
        speakOut();
    }

    public void decrireApp2(View view) {
        // Rebuilds the first five labels from the current Config values, so counts fetched by
        // BackTaskNbre become visible without recreating the screen; the sixth label and the slide
        // descriptions keep their old text.
        n1 = getString(R.string.txt_acceuil1) + " (" + Config.NOBRE2 + ")";
        n2 = getString(R.string.txt_acceuil2) + " (" + Config.NOBRE4 + ")";
        n3 = getString(R.string.txt_acceuil3) + " (" + Config.NOBRE1 + ")";
        n4 = getString(R.string.txt_acceuil4) + " (" + Config.NOBRE3 + ")";
        n5 = getString(R.string.txt_acceuil5) + " (" + Config.NOBRE5 + ")";

        tNbre1.setText(n1);
        tNbre2.setText(n2);
        tNbre3.setText(n3);
        tNbre4.setText(n4);
        tNbre5.setText(n5);

    }

    public void pregec(View view) {
    }

    public void demandePrix(View view) {
        startActivity(new Intent(MainActivity.this,DemandeprixAActivity.class));

    }

    public void mapOpen(View view) {
        startActivity(new Intent(MainActivity.this,MapsActivity2.class));

    }

    public void prevision(View view) {
        startActivity(new Intent(MainActivity.this,DemandeprixActivity.class));
    }
    private class BackTaskNbre extends AsyncTask<String, Void, String> {
        BackTaskNbre() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sends a POST with no body and a one-second connect timeout, and joins the reply lines
         * into one string with no line breaks. Any exception, such as a timeout or an HTTP error
         * status that makes getInputStream throw, is caught and the text read so far is returned,
         * often empty.
         */
        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {
                URL connectURL = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) connectURL
                        .openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // Set the Accept-Charset request property to the encoding we
                // want back from the server.
                conn.setRequestProperty("Accept-Charset", "UTF-8");

                conn.setConnectTimeout(1000);
                conn.connect();
                // get response data
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                conn.disconnect();

            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * Runs on the main thread with the string from doInBackground. Only "ch1" to "ch3" of the
         * first object are read, into NOBRE1 to NOBRE3. An empty or non-JSON string makes
         * JSONArray throw, which is logged and leaves the counts unchanged. A missing key stops
         * the reading after the fields already set.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray jArray = new JSONArray(result);
                JSONObject jObject = jArray.getJSONObject(0);
                Config.NOBRE1 = jObject.getString("ch1");
                Config.NOBRE2 = jObject.getString("ch2");
                Config.NOBRE3 = jObject.getString("ch3");
            } catch (JSONException e) {
                Log.e("JSON Parser", "Erreur parsing data" + e.toString());
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onInit(int i) {
        // The speech language follows the default locale: French when it is "fr", English for
        // every other code, "pt" included. If the engine fails to start, no language is set.
        if(i==TextToSpeech.SUCCESS)
        {
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("fr")) tts.setLanguage(Locale.FRENCH);
            else tts.setLanguage(Locale.ENGLISH);
        }
    }
    private void speakOut() {
        String text = getString(R.string.aproposdev);
        // QUEUE_FLUSH drops anything still spoken or queued, so repeated taps restart the text
        // instead of stacking it.
        tts.speak(text.toLowerCase(), TextToSpeech.QUEUE_FLUSH, null);
    }
    @Override
    public void onDestroy() {
        // Stopping and shutting down the engine releases the speech service connection opened in
        // onCreate.
        if(tts!=null)
        {tts.stop();
            tts.shutdown();}
        super.onDestroy();
    }



}
