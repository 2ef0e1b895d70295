package com.zalvadex.utility;

import com.zalvadex.database.entity.User;

import java.util.ArrayList;

public class Constants {

    // Preference keys
    public static final String kAccessToken = "access_token";
    public static final String kUserId = "user_id";
    public static final String kDeepLinkData = "deep_link_data";

    // OAuth client of this app, sent with every sign-in
    public static final String kClientId = "zalvadex-android";
    public static final String kClientSecret = "zalvadex-android-client";

    public static final String forgotPasswordURL = System.getProperty("zalvadex.api.url", "http://localhost:8080") + "/password/forgot";

    // Contest types
    public static final String kContestTypeNational = "national";
    public static final String kContestTypeLocal = "local";

    // Line and wager types
    public static final String kMoneyType = "money";
    public static final String kSpreadType = "spread";
    public static final String kOverType = "over";
    public static final String kUnderType = "under";
    public static final String kCustomType = "custom";

    // Line set titles of a game
    public static final String kStraightSpreadTitle = "SPREAD";
    public static final String kMoneyLineTitle = "MONEYLINE";
    public static final String kOverUnderTitle = "OVER / UNDER";

    /**
     * The leaderboard handed from a contest's or pool's details to LeaderBoardActivity.
     */
    public static ArrayList<User> users_leader_board;
}
