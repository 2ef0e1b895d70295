/*
 * Shows the leaderboard for either a pool or a contest. onCreate reads the type and id from the
 * launching intent, takes the matching pool or contest from the application object, fills the
 * header and the current user's footer row, then lists the shared leaderboard users. Tapping a row
 * stores that user on the application object and opens FriendProfileActivity with the same type
 * and id. The share button hides the back and share buttons, shows the logo, and after a short
 * delay captures the main layout to a JPEG. That image and a text message are then offered through
 * a chooser, and takeScreenshot puts the buttons back whether it succeeds or fails.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvadex.adapter.LeaderBoardAdapterVertical;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.AvenirNextLTProHeavyBoldTextView;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class LeaderBoardActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "LeaderBoardActivity";

    private Context context;
    private ZalvadexApp app;
    /**
     * con_pool_type selects the pool layout when it equals "pool" in any letter case; every other
     * value is handled as a contest. Both strings are passed on unchanged to the friend profile
     * screen.
     */
    private String con_pool_id;
    private String con_pool_type;

    /**
     * A new dialog is created by showLoadingMessage on each share tap and dismissed by the delayed
     * share task on both its success and failure paths.
     */
    public ProgressDialog pd;
    /**
     * Built in onCreate from the user's place, the pool or contest title and its landing page;
     * sent as the EXTRA_TEXT of the share intent.
     */
    private String share_message;
    public ListView lvFriends;
    private ImageView outside_imageview;
    private GothamHTFCondensedBoldTextView gtv_alb_header;

    private GothamHTFCondensedBoldTextView tv_alb_name, tv_alb_pts, fl_alb_standing;
    private GothamHTFCondensedBoldTextView tv_alb_Initials;
    private ImageView ivUserProfilePicture;
    RelativeLayout outside_relative_contest, outside_relative_pool, rl_bottom, alb_main_layout;
    private Contest contest;
    private Pool pool;
    private View vProfileBgBlur;
    private View contestBlurView;
    ArrayList<User> users;

    public ImageButton ibtnPoolsBack;
    private ImageView ivShareOnMedia;
    ImageView ivShareZalvadexLogo;

    private String image_url = null;
    private int sdk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        outside_imageview = (ImageView) findViewById(R.id.outside_imageview);

        ibtnPoolsBack = (ImageButton) findViewById(R.id.ibtnPoolsBack);
        ivShareZalvadexLogo = (ImageView) findViewById(R.id.ivShareZalvadexLogo);

        alb_main_layout = (RelativeLayout) findViewById(R.id.alb_main_layout);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        outside_relative_contest = (RelativeLayout) findViewById(R.id.outside_relative_contest);
        outside_relative_pool = (RelativeLayout) findViewById(R.id.outside_relative_pool);

        tv_alb_name = (GothamHTFCondensedBoldTextView) findViewById(R.id.tv_alb_name);
        tv_alb_pts = (GothamHTFCondensedBoldTextView) findViewById(R.id.tv_alb_pts);
        fl_alb_standing = (GothamHTFCondensedBoldTextView) findViewById(R.id.fl_alb_standing);
        tv_alb_Initials = (GothamHTFCondensedBoldTextView) findViewById(R.id.tv_alb_Initials);
        ivUserProfilePicture = (ImageView) findViewById(R.id.iv_alb_Image);
        ivShareOnMedia = (ImageView) findViewById(R.id.ivShareOnMedia);
        lvFriends = (ListView) findViewById(R.id.lvFriends);


        ivShareOnMedia.setOnClickListener(this);
        ibtnPoolsBack.setOnClickListener(this);


        app = (ZalvadexApp) getApplication();
        context = this;
        // The screen shows the shared list. The adapter and the row click handler
        // both index this same list, so a row position always maps to the right user.
        users = Constants.users_leader_board;

        Intent in = getIntent();
        // The extras must be present and hold "con_pool_type"; without them the call below or the
        // equalsIgnoreCase check throws before anything is shown.
        con_pool_type = in.getExtras().getString("con_pool_type");
        con_pool_id = in.getExtras().getString("con_pool_id");

        User footerUser = null;
        User poolCreator = null;
        User me = null;





        if (con_pool_type.equalsIgnoreCase("pool")) {

            pool = app.getPool();

            // A pool whose shareable flag is 0 removes the share button, so the share case of
            // onClick cannot be reached for that pool.
            if(pool.getShareable() == 0)
            {
                ivShareOnMedia.setVisibility(View.GONE);
            }

            // me is the current user's standing in this pool; its user feeds the footer row and
            // its place feeds the share text.
            me = pool.getMe();
            footerUser = me.getUser();
            poolCreator = pool.getCreator();


            if (pool.getPoolType().getPictureUrl() != null) {

            }
            image_url = pool.getPoolType().getPictureUrl();



            share_message = "I’m in " + Utility.getOrdinal(me.getPlace()) + " place in "
                    + pool.getTitle() + " pool on #Zalvadex " + pool.getLanding_page();
            outside_relative_pool.setVisibility(View.VISIBLE);

            ImageView iv_pool_back = (ImageView) findViewById(R.id.iv_pool_back);

            GothamHTFCondensedBoldTextView tvInitials = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvInitials);
            // This local view holds the creator's picture in the header and hides the field of the
            // same name, which is the footer picture filled after this branch.
            CircleImageView ivUserProfilePicture = (CircleImageView) findViewById(R.id.ivUserProfilePicture);

            AvenirNextLTProHeavyBoldTextView tt_leader_board_pool_user_name = (AvenirNextLTProHeavyBoldTextView) findViewById(R.id.tt_leader_board_pool_user_name);
            GothamHTFCondensedBoldTextView tt_leader_board_pool_name = (GothamHTFCondensedBoldTextView) findViewById(R.id.tt_leader_board_pool_name);
            vProfileBgBlur = findViewById(R.id.vBgBlur);


            // The "" + prefix turns a null URL into the text "null" rather than passing null to
            // Picasso.
            Picasso.with(context).load("" + image_url).into(iv_pool_back);


            String poolTypeImg = pool.getPoolType().getBackground_Image_Url();

            String userPic = "";
            try {
                // If the creator is null, the exception is printed and userPic stays empty, which
                // sends the code to the initials fallback below.
                userPic = poolCreator.getPicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tt_leader_board_pool_user_name.setText(poolCreator.getFirstName() + " " + poolCreator.getLastName() + "'s");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A background URL longer than one character is loaded into the same view as the
            // picture above; Picasso replaces an earlier request on the same ImageView, so this
            // image takes its place.
            if (poolTypeImg != null && poolTypeImg.length() > 1) {
                Picasso.with(context).load(poolTypeImg).into(iv_pool_back);
            }

            tt_leader_board_pool_name.setText(pool.getPoolType().getTitle());
            if (userPic != null && !userPic.isEmpty()) {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture);
            } else {
                // The creator's initials take the first character of each name; like the reads
                // above, a missing creator or name leaves them unset.
                try {
                    tvInitials.setText(poolCreator.getFirstName().substring(0, 1) + poolCreator.getLastName().substring(0, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the picture view in the branch where the creator's initials are set
                // instead.
                ivUserProfilePicture.setImageDrawable(null);
            }




        } else {


            // The contest branch hides its blur view and shows the contest header with the big
            // picture; it has no shareable check, so the share button stays visible.
            contestBlurView = findViewById(R.id.contestBlurView);
            contestBlurView.setVisibility(View.INVISIBLE);

            outside_relative_contest.setVisibility(View.VISIBLE);
            contest = app.getContest();
            me = contest.getMe();
            footerUser = me.getUser();

            if (contest.getBigPictureUrl() != null) {

            }

            image_url = contest.getBigPictureUrl();
            share_message = "I’m in " + Utility.getOrdinal(me.getPlace()) + " place in "
                    + contest.getTitle() + " contest on #Zalvadex " + contest.getLanding_page();

            Picasso.with(context).load("" + image_url).into(outside_imageview);


        }


        // The footer row comes from me in either branch, with points formatted by
        // Utility.getFormattedNumber and the place as plain digits.
        tv_alb_name.setText("YOU");
        tv_alb_pts.setText(Utility.getFormattedNumber(me.getPoints().getBalance()) + " PTS");
        fl_alb_standing.setText("" + me.getPlace());
        // Unlike the creator's initials, this has no try block, so a null or empty first or last
        // name throws here and onCreate stops.
        tv_alb_Initials.setText(footerUser.getFirstName().substring(0, 1) + footerUser.getLastName().substring(0, 1));


        String userPic = footerUser.getPicture();

        System.out.println("getUser().getPicture()" + userPic);
        if (userPic != null && !userPic.isEmpty()) {
            // The footer picture goes into the ivUserProfilePicture field (iv_alb_Image), not the
            // header view of the pool branch.
            Picasso.with(context).load("" + userPic).into(ivUserProfilePicture);

        } else {
            ivUserProfilePicture.setImageDrawable(null);
        }


        // Runs last, after the header and footer are filled.
        setLeaderBoard(users);


    }


    /**
     * The users list is captured by the listener, so positions reported by the ListView index the
     * list passed in here.
     */
    private void setLeaderBoard(final ArrayList<User> users) {
        LeaderBoardAdapterVertical adapter = new LeaderBoardAdapterVertical(context, users);
        lvFriends.setAdapter(adapter);
        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                User selectedUser = users.get(position);
                Intent intent = new Intent(LeaderBoardActivity.this, FriendProfileActivity.class);
                // The id is sent as a string built with "" +, while the full User object goes
                // through app.setSelectedUser just before the start.
                intent.putExtra("user_id", "" + selectedUser.getId());
                intent.putExtra("con_pool_type", con_pool_type);
                intent.putExtra("con_pool_id", con_pool_id);
                app.setSelectedUser(selectedUser);
                startActivity(intent);

            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnPoolsBack:
                finishCurrentActivity();
                break;

            case R.id.ivShareOnMedia:




                // The dialog is shown first, so it is on screen while the layout changes and the
                // delay run.
                showLoadingMessage();



                // These three visibility changes decide what the capture contains; takeScreenshot
                // reverses all three on both its return paths.
                ibtnPoolsBack.setVisibility(View.GONE);
                ivShareOnMedia.setVisibility(View.GONE);
                ivShareZalvadexLogo.setVisibility(View.VISIBLE);

                // Delay so the layout is redrawn with the logo before capturing it
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup vg = (ViewGroup) findViewById(R.id.alb_main_layout);
                            vg.invalidate();
                            alb_main_layout.invalidate();
                            // takeScreenshot returns an absolute path on success and "No image" on
                            // failure, which shares nothing.
                            String image = takeScreenshot();
                            if (image.equals("No image")) throw new IOException(image);
                            Uri uri = Uri.parse("file:///" + image);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, share_message);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // The type matches the JPEG format that takeScreenshot writes.
                            shareIntent.setType("image/jpeg");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent subIntent = Intent.createChooser(shareIntent, "send");
                            startActivity(subIntent);
                            // The dialog is closed only after the chooser has been started.
                            pd.dismiss();
                        } catch (Exception e) {
                            // Any exception ends here, including the IOException raised for "No
                            // image": the dialog closes and a retry message is shown instead of
                            // the chooser.
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();

                        }
                    }
                }, 100);


                break;
            default:
                break;
        }

    }

    /**
     * Each call builds a fresh spinner dialog that cannot be closed by tapping outside; it
     * replaces the reference held in pd.
     */
    private void showLoadingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * Catches Throwable, so even an error such as running out of memory while copying the bitmap
     * ends in the "No image" result rather than a crash.
     */
    private String takeScreenshot() {
        Date now = new Date();
        CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);



        try {
            // Save the captured layout as a JPEG in an app-named folder on external storage
            String mPath = Environment.getExternalStorageDirectory().toString();
            File imageDirectory = new File(mPath + "/" + getResources().getString(R.string.app_name));
            // The result of mkdir is ignored; if the folder is missing, opening the output stream
            // below throws and the catch returns "No image".
            imageDirectory.mkdir();

            // The file name is the time stamp, for example "2015-01-05_02-03-22.jpg", without the
            // spaces and colons that external storage refuses.
            String imageName = mPath + "/" + getResources().getString(R.string.app_name) + "/" + stamp + ".jpg";


            // The drawing cache is turned on just long enough for Bitmap.createBitmap to take a
            // bitmap from it, then turned off again.
            alb_main_layout.setDrawingCacheEnabled(true);
            alb_main_layout.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(alb_main_layout.getDrawingCache());
            alb_main_layout.setDrawingCacheEnabled(false);


            File imageFile = new File(imageName);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // 100 is the top of the 0 to 100 quality range that Bitmap.compress accepts for JPEG.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            // Restores the back and share buttons and hides the logo once the file is written.
            ivShareOnMedia.setVisibility(View.VISIBLE);
            ibtnPoolsBack.setVisibility(View.VISIBLE);
            ivShareZalvadexLogo.setVisibility(View.GONE);

            return imageName;
        } catch (Throwable e) {

            // The same restore runs on failure, so the screen is never left without its back
            // button.
            ivShareOnMedia.setVisibility(View.VISIBLE);
            ibtnPoolsBack.setVisibility(View.VISIBLE);
            ivShareZalvadexLogo.setVisibility(View.GONE);

            e.printStackTrace();

            return "No image";

        }
    }

    @Override
    public void onBackPressed() {
        finishCurrentActivity();
    }

    /**
     * Both the back button and the system back key close the screen through here, with the same
     * slide-down animation.
     */
    private void finishCurrentActivity() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }
}
