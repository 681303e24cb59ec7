/*
 * Runs the splash screen. First it requests any of the five listed permissions that are not yet
 * granted. Then it animates the logo, title and version in while a background task calls
 * Util.startup. If startup returns a version above the stored Util.VERSION, a dialog offers the
 * store page. In every case the splash stays up for a minimum time, plays its exit animations and
 * opens MainActivity with the launching intent's data. start runs either directly from onCreate or
 * from onRequestPermissionsResult, whatever the user chose.
 */
package ralnorex.freezoneplus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class SplashActivity extends AppCompatActivity {

    private Handler mHandler;
    private Animation animation;
    private long time;
    private ImageView logo;
    private TextView appTitle,version;
    static final String[] manifestPermission={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    final static boolean[] granted=new boolean[manifestPermission.length];
    boolean allow=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo = findViewById(R.id.logo_img);
        appTitle = findViewById(R.id.title);
        version = findViewById(R.id.version);
        mHandler = new Handler();


        // Request code for the permission prompt. onRequestPermissionsResult does not check it.
        final int PERMISSION_ALL = 1;
        if (!hasPermissions(this, manifestPermission)) {
            allow = true;
            ActivityCompat.requestPermissions(this, manifestPermission, PERMISSION_ALL);
        } else {
            start();
        }

    }

    /**
     * Stops at the first permission that is not granted and returns false. A null context or
     * permissions array counts as all granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void start() {
        // The start time is recorded here so end can work out how long the splash has been
        // showing.
        time = System.currentTimeMillis();
        flyIn();
        new CheckUpdate().execute();
    }

    class CheckUpdate extends AsyncTask<String,Void,Integer>{
        @Override
        protected Integer doInBackground(String... params) {
            return Util.startup(SplashActivity.this);
        }

        @Override
        protected void onPostExecute(final Integer version) {
            // A result of 0 or less skips the dialog. Otherwise it is compared with the stored
            // version: for example, a startup result of 12 against a stored 10 shows the dialog.
            if (version > 0 && version > Util.getInteger(Util.VERSION,0)) {
                new LovelyStandardDialog(SplashActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                        .setTopColorRes(R.color.holo_green_light)
                        .setButtonsColorRes(R.color.holo_orange_light)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Update Available")
                        .setMessage("A new version of "+ getString(R.string.app)+" is available.\n" +
                                "Please Update to version " + version + " now.")
                        .setPositiveButton("UPDATE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName())));
                                end();
                            }
                        })
                        .setNegativeButton("LATER", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                end();
                            }
                        }).show();

            } else {
                end();
            }
        }

        // Keeps the splash visible for about three seconds in total
        void end(){
            long currentTime = System.currentTimeMillis();
            // The delay is 3000 minus the elapsed time, or a flat 1000 once over 2000 ms have
            // passed. With 500 ms elapsed it waits 2500 (3000 total); with 2500 ms elapsed it
            // waits 1000 (3500 total).
            final long timer = currentTime - time;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endSplash();
                }
            }, timer > 2000 ? 1000 : 3000 - timer);
        }
    }

    private void flyIn() {
        animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
        logo.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.app_name_animation);
        appTitle.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.pro_animation);
        version.startAnimation(animation);
    }

    /**
     * Starts all three exit animations, but only the last one, on the version text, gets the
     * listener that moves on to MainActivity.
     */
    private void endSplash() {
        animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation_back);

        logo.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, R.anim.app_name_animation_back);

        appTitle.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.pro_animation_back);
        version.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Forwards the launching intent's data to MainActivity. finish removes the splash
                // from the back stack.
                startActivity(new Intent().setClass(SplashActivity.this, MainActivity.class).setData(getIntent().getData()));
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // start runs whatever the grant results are, so a denied permission does not block the
        // app.
        start();
    }

}
