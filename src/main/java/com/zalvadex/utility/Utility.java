/*
 * Static helpers for an Android app with no state of their own beyond the PREFS file name, so the
 * methods can be called in any order. They validate emails, show an OK dialog, keep boolean and
 * string values in a private SharedPreferences file, and turn numbers, ordinals and dates into
 * display strings. Other helpers build colored SpannableStrings for wagers, results and matchups,
 * turn Retrofit failures into user messages, and draw or mask bitmaps. The formatters feed each
 * other: getFormattedNumber backs both wager spans, getFormattedDigit backs titleForLine, and
 * getOrdinal backs the two longer date strings.
 */
package com.zalvadex.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.flurry.android.FlurryAgent;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Line;
import com.zalvadex.database.entity.Team;
import com.zalvadex.webservice.entity.ZalvadexError;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

@SuppressWarnings("ucd")
public class Utility {

    private static final String TAG = "Utility";

    /**
     * Name of the SharedPreferences file used by all four preference methods; it is public and not
     * final, so reassigning it sends later reads and writes to a different file.
     */
    public static String PREFS = "zalvadex";


    // Email validation
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    // General alert box
    public static void alert(Context ctx, String title, String message) {

        // The dialog needs a Context that can host a window, such as an Activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(title);

        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Cancelable, so the back key closes the dialog as well as the OK button.
        alert.setCancelable(true);
        alert.show();
    }

    // Save preference
    public static void savePrefs(Context ctx, String name, boolean value) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(Utility.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    //Get preference
    public static boolean getPrefs(Context ctx, String name, boolean defValue) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(Utility.PREFS,
                Context.MODE_PRIVATE);
        // A missing key gives defValue; a key stored as another type makes getBoolean throw
        // ClassCastException.
        return sharedpreferences.getBoolean(name, defValue);
    }

    public static void savePrefs(Context ctx, String name, String value) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(Utility.PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static String getPrefs(Context ctx, String name) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(Utility.PREFS,
                Context.MODE_PRIVATE);
        // A missing key gives an empty string rather than null.
        return sharedpreferences.getString(name, "");
    }

    public static String getFormattedNumber(Double number) {
        // The US currency format supplies grouping such as "$1,234", and the "$" is stripped
        // afterwards.
        final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "us"));
        numberFormat.setMaximumFractionDigits(0);
        // Parentheses and the minus sign are stripped, so a negative comes back unsigned.
        // Rounding keeps no decimals, so 1234.6 gives "1,235". A null number throws when it is
        // unboxed.
        return numberFormat.format(new BigDecimal(number))
                .replace("$", "").replace("(", "").replace(")", "").replace("-", "");
    }

    public static String getFormattedDigit(Double number) {
        final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "us"));
        // Currency formats require two fraction digits, and capping the maximum at one lowers that
        // minimum to one, so 3.0 formats as "$3.0"; the ".0" is removed below.
        numberFormat.setMaximumFractionDigits(1);
        String prefix = "+";
        if (number == 0) {
            prefix = "";
        }
        else if (number < 0) {
            prefix = "-";
        }
        // Traces: 3.5 gives "+3.5"; 3.0 gives "+3.0" then "+3"; 0 gives "0". For -7.5 the format
        // yields "($7.5)" or "-$7.5" depending on the platform, and removing the parentheses or
        // collapsing "--" gives "-7.5" either way.
        return (prefix + numberFormat.format(new BigDecimal(number)).replace("$", ""))
                .replace(".0", "").replace("(", "").replace(")", "").replace("--", "-");
    }

    /**
     * Last two digits 11 to 13 always take "th": 112 gives "112th", 22 gives "22nd", 101 gives
     * "101st". i must not be negative, since a negative remainder would index outside the suffix
     * array.
     */
    public static String getOrdinal(int i) {
        String[] suffixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        String s;
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                s = i + "th";
                break;
            default:
                s = i + suffixes[i % 10];
                break;
        }
        return s;
    }

    /**
     * For the money and custom types a positive line pays line × wager / 100, so 50 at 150 wins
     * 75, and a negative line pays wager × 100 / |line|, so 110 at -110 wins 100. Any other type
     * returns the wager itself. A line of 0 takes the second branch and gives Infinity, or NaN for
     * a zero wager.
     */
    public static double pointsToWinForWager(double wagerAmount, String wagerType, double lineAmount) {
        if (wagerType.equalsIgnoreCase(Constants.kMoneyType) || wagerType.equalsIgnoreCase(Constants.kCustomType)) {
            if (lineAmount > 0) {
                wagerAmount = (Math.abs(lineAmount) * wagerAmount) / 100;
            } else {
                wagerAmount = (wagerAmount * 100) / Math.abs(lineAmount);
            }
        }
        return wagerAmount;
    }

    public static SpannableString wagerSpannableStringWithAmountPlayed(double amountPlayed, double toWinAmount) {
        String amountPlayedString = getFormattedNumber(amountPlayed) + "pts";
        String toWinAmountString = getFormattedNumber(toWinAmount) + "pts";
        String wagerString = amountPlayedString + " to win " + toWinAmountString;
        // For example, 50 and 75 give "50pts to win 75pts". Both amounts get one color and "to
        // win" another, with each span located by indexOf.
        SpannableString spannableString = new SpannableString(wagerString);

        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(32, 28, 30)), wagerString.indexOf(amountPlayedString), wagerString.indexOf(amountPlayedString) + amountPlayedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(32, 28, 30)), wagerString.indexOf(toWinAmountString), wagerString.indexOf(toWinAmountString) + toWinAmountString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(201, 194, 176)), wagerString.indexOf("to win"), wagerString.indexOf("to win") + "to win".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static SpannableString wagerSpannableStringWithResult(String result, int points, String name) {
        String prefixString;
        // A null result gives an empty span. A result containing "win" or "tie" reads as "won", so
        // a tie is shown as a win.
        if (result == null) {
            return new SpannableString("");
        } else if (result.contains("win") || result.contains("tie")) {
            prefixString = name + " won";
        } else {
            prefixString = name + " lost";
        }

        // points is boxed for getFormattedNumber, which drops the sign, so 250 and -250 both show
        // "250pts".
        String pointsString = getFormattedNumber(new Double(points)) + "pts";

        String resultsString = prefixString + " " + pointsString;
        SpannableString spannableString = new SpannableString(resultsString);

        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(201, 194, 176)), resultsString.indexOf(prefixString), resultsString.indexOf(prefixString) + prefixString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The points use one color for a win or tie and another for a loss; the prefix always uses
        // a third.
        if (result.contains("win") || result.contains("tie")) {
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(86, 185, 27)), resultsString.indexOf(pointsString), resultsString.indexOf(pointsString) + pointsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.rgb(230, 66, 40)), resultsString.indexOf(pointsString), resultsString.indexOf(pointsString) + pointsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    public static SpannableString gameSpannableStringWithHomeTeamAndAwayTeam(Context context, Team homeTeam, Team awayTeam) {
        // The " VS " separator is part of the home string, so the home team's color span also
        // covers "VS" until the VS span below overrides it.
        String homeTeamName  = " VS " + homeTeam.getDisplayName().toUpperCase();
        String awayTeamName  = awayTeam.getDisplayName().toUpperCase();

        String teamsLabelString = awayTeamName + homeTeamName;
        teamsLabelString = teamsLabelString.toUpperCase();
        SpannableString spannableString = new SpannableString(teamsLabelString);

        if (awayTeamName != null) {
            // Team colors are hex digits without "#", such as "RRGGBB" or "AARRGGBB"; any other
            // form makes parseColor throw IllegalArgumentException.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + awayTeam.getColor())), teamsLabelString.indexOf(awayTeamName), teamsLabelString.indexOf(awayTeamName) + awayTeamName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (homeTeamName != null) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#" + homeTeam.getColor())), teamsLabelString.indexOf(homeTeamName), teamsLabelString.indexOf(homeTeamName) + homeTeamName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Set after the home span, so its color is applied over the home color on "VS".
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(201, 194, 176)), teamsLabelString.indexOf("VS"), teamsLabelString.indexOf("VS") + "VS".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan takes pixels, so 22 is scaled by density to keep it at 22dp; density
        // 2.0 gives 44px.
        spannableString.setSpan(new AbsoluteSizeSpan((int) (22 * context.getResources().getDisplayMetrics().density)), teamsLabelString.indexOf("VS"), teamsLabelString.indexOf("VS") + "VS".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static Date dateFromZalvadexDateString(String dateString) {
        Date date = null;
        // Expects a 12-hour time, an AM/PM marker and a zone name, as "yyyy-MM-dd h:mm a zzz". A
        // parse failure prints the trace and returns null, and a null dateString throws.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd h:mm a zzz", Locale.US);
        try {
            formatter.setTimeZone(TimeZone.getDefault());
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String stringFromDate(Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            // The trailing space in the pattern separates the month name from the ordinal day that
            // is appended below.
            SimpleDateFormat formatter = new SimpleDateFormat("h:mma zzz MMMM ", Locale.US);

            // The Calendar and the formatter both use the default time zone, so the ordinal day
            // matches the formatted time and month.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            DateFormatSymbols symbols = new DateFormatSymbols();
            // With AM/PM shortened to "A" and "P", a 7:30 PM time in March on the 3rd reads "7:30P
            // <zone> March 3RD". setDateFormatSymbols replaces every symbol, so month names come
            // from the default locale rather than Locale.US.
            symbols.setAmPmStrings(new String[]{"A", "P"});
            formatter.setDateFormatSymbols(symbols);
            formatter.setTimeZone(TimeZone.getDefault());

            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

            String dayString = getOrdinal(dayOfMonth).toUpperCase();
            String dateString = formatter.format(date);

            s = dateString + dayString;
        }

        return s;
    }

    public static String shortStringFromDate(Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            // Uses the default locale, so a March date on the 3rd gives "MAR. 3RD " followed by
            // the four-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM");
            String monthString = formatter.format(date).toUpperCase();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

            String dayString = getOrdinal(dayOfMonth).toUpperCase();

            s = monthString + ". " + dayString + " " + year;
        }

        return s;
    }

    public static String monthDayStringFromDate(Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            // March 3 gives "03/03".
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
            s = formatter.format(date).toUpperCase();
        }

        return s;
    }

    public static String titleForLine(Line line, Event game) {
        String linePrefixString = "";
        String lineValueString;
        // Over and under lines drop the sign and take the letter "O" or "U", so 45.5 reads "U
        // 45.5".
        if (line.getType().equalsIgnoreCase(Constants.kUnderType)) {
            lineValueString = ""+getFormattedDigit(line.getLine()).replace("+", "").replace("-", "");
            linePrefixString = "U";
        }
        else if (line.getType().equalsIgnoreCase(Constants.kOverType)) {
            lineValueString = ""+getFormattedDigit(line.getLine()).replace("+", "").replace("-", "");
            linePrefixString = "O";
        } 
        else {
            // Other lines keep the sign and take the short name of whichever team id matches,
            // giving "<short> +3.5". If neither team matches, the prefix stays empty and the title
            // starts with a space.
            lineValueString = ""+getFormattedDigit(line.getLine());
            
            if (line.getTeamId() == game.getAwayTeam().getId()) {
                linePrefixString = game.getAwayTeam().getShortName();
            }
            else if (line.getTeamId() == game.getHomeTeam().getId()) {
                linePrefixString = game.getHomeTeam().getShortName();
            }
        }
        
        return linePrefixString+" "+lineValueString;
    }

    public static String getZalvadexError(RetrofitError error) {
        String errorMessage;
        // A 500 response is logged to Flurry with its URL, then still goes through the checks
        // below and ends in the final branch.
        if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
            FlurryAgent.logEvent("HTTP 500 error on GET/PUT/POST path="+error.getUrl());
        }
        // Network-kind failures are checked first: a socket timeout gets its own message, and any
        // other network failure asks the user to check the connection.
        if (error.getKind().toString().equalsIgnoreCase("NETWORK")) {
            if (error.getCause() instanceof SocketTimeoutException) {
                errorMessage = "Connection timeout.";
            }
            else {
                errorMessage = "Please check internet connection.";
            }
        }
        else if (error.getResponse() == null) {
            errorMessage = "Unable to reach Zalvadex server.";
        }
        else if (error.getResponse().getStatus() == 409) {
            Gson gson = new Gson();
            BufferedReader reader;
            StringBuilder sb = new StringBuilder();
            try {
                // Opens the response body stream; readLine drops line breaks, so multi-line JSON
                // is joined into one string before parsing.
                reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The inner catch keeps a read error from skipping this close.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String result = sb.toString();
            // Expects the 409 body to be a JSON ZalvadexError. An IOException while reading leaves
            // only the lines read so far.
            ZalvadexError zalvadexError = gson.fromJson(result, ZalvadexError.class);
            errorMessage = zalvadexError.getError();
        }
        else {
            errorMessage = "Unable to reach Zalvadex server.";
        }
        return errorMessage;
    }
    
    /**
     * The first letters of a first and a last name, as they are written; a null or empty name
     * part gives no letter.
     */
    public static String initials(String first, String last) {
        return (first == null || first.isEmpty() ? "" : first.substring(0, 1))
                + (last == null || last.isEmpty() ? "" : last.substring(0, 1));
    }

    public static String shortStringForInt(int i) {
        String shortString;
        // Values below 1000, negatives included, are printed as is. Larger values are shown in
        // thousands with one decimal in the default locale, so 1500 gives "1.5k" and 999999 gives
        // "1000.0k".
        if (i < 1000) {
            shortString = ""+i;
        }
        else {
            float iInThousands = i / 1000f;
            shortString = String.format("%.1f", iInThousands)+"k";
        }
        return shortString;
    }

    public static Bitmap maskLeftImage(Context context, Bitmap original) {
        Bitmap result;
        if (original == null) {
            result = null;
        }
        else {
            // The triangle is 40dp wide; at density 3 it is 120px.
            float offset = 40 * context.getResources().getDisplayMetrics().density;
            // ARGB_8888 keeps an alpha channel, so the cut-out area can become transparent.
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
    
            Canvas canvas = new Canvas(result);
    
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
    
            Path path = new Path();
            // Triangle with corners (w,h), (w−offset,h) and (w,0): it spans offset pixels along
            // the bottom edge and narrows to the top-right corner.
            path.moveTo(result.getWidth(), result.getHeight());
            float x2 = result.getWidth() - offset;
            int y2 = result.getHeight();
    
            path.lineTo(x2,y2);
            path.lineTo(result.getWidth(), 0);
    
            path.close();
    
            // DST_OUT clears the destination wherever the white path is drawn. The original must
            // be drawn first so that the path erases a slanted strip of it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawPath(path, paint);
    
            paint.setXfermode(null);
        }

        return result;

    }

    public static Bitmap maskRightImage(Context context, Bitmap original) {
        Bitmap result;
        if (original == null) {
            result = null;
        }
        else {
            float offset = 40 * context.getResources().getDisplayMetrics().density;
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            
            Path path = new Path();
            // Triangle with corners (offset,0), (0,h) and (0,0): it spans offset pixels along the
            // top edge and narrows to the bottom-left corner. This is the mirror of the slant cut
            // by maskLeftImage, so the two images fit along a diagonal seam.
            path.moveTo(offset, 0);
            int x2 = 0;
            int y2 = result.getHeight();
            path.lineTo(x2,y2);
            path.lineTo(0, 0);
            path.close();

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawPath(path, paint);

            paint.setXfermode(null);
        }

        return result;

    }

    public static Bitmap getBackgroundColorForTeam(int width, int height, int teamColor) {
        // width and height must be positive, otherwise createBitmap throws
        // IllegalArgumentException.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(teamColor);
        paint.setStyle(Paint.Style.FILL);

        // Paint the inside of the box.
        Path path = new Path();
        // With no moveTo the path starts at (0,0), so the closed outline covers the whole bitmap
        // and it is filled with teamColor.
        path.lineTo(result.getWidth(), 0);
        path.lineTo(result.getWidth(), 0);
        path.lineTo(result.getWidth(), result.getHeight());
        path.lineTo(0, result.getHeight());
        path.lineTo(0, 0);
        path.close();

        canvas.drawPath(path, paint);

        return result;
    }

    public static Bitmap splitColorsForAwayTeamAndHomeTeam(int width, int height, int awayTeamColor, int homeTeamColor) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The away color fills everything first; the home color then covers the right half.
        canvas.drawColor(awayTeamColor);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(homeTeamColor);
        paint.setStyle(Paint.Style.FILL);

        // Paint the inside of the box.
        Path path = new Path();
        // The path starts at the origin, so its first segment runs along the top edge and adds no
        // area. Integer halving puts the split at x=50 for width 101, giving the home color 51
        // columns.
        path.lineTo(result.getWidth()/2, 0);
        path.lineTo(result.getWidth(), 0);
        path.lineTo(result.getWidth(), result.getHeight());
        path.lineTo(result.getWidth()/2, result.getHeight());
        path.lineTo(result.getWidth()/2, 0);

        path.close();

        canvas.drawPath(path, paint);

        return result;
    }

    public static Bitmap maskAwayTeamImage(Context context, Bitmap original) {
        Bitmap result;
        if (original == null) {
            result = null;
        }
        else {
            // Cuts the same right-edge triangle as maskLeftImage, 40dp wide at the bottom and
            // narrowing to the top-right corner.
            float offset = 40f * context.getResources().getDisplayMetrics().density;
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            Path path = new Path();
            path.moveTo(result.getWidth(), result.getHeight());
            float x2 = result.getWidth() - offset;
            int y2 = result.getHeight();
            path.lineTo(x2,y2);
            path.lineTo(result.getWidth(), 0);
            path.close();

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawPath(path, paint);

            paint.setXfermode(null);
        }

        return result;
    }

    public static boolean isInternetConnected(Context context) {
        // Reading network state needs the ACCESS_NETWORK_STATE permission. A missing manager or
        // network list gives false.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any reported network is in the CONNECTED state.
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }
    
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
            boolean filter) {
        // The smaller ratio fits both sides within maxImageSize while keeping the aspect ratio:
        // 400x200 with a max of 100 gives 0.25 and a 100x50 result. Images smaller than the limit
        // are scaled up, so 50x50 becomes 100x100. filter turns on bilinear filtering.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }
    
    public static byte[] readFile(String filePath) throws IOException {
        File file = new File(filePath);
        // A missing file throws FileNotFoundException here, before the buffer is made.
        FileInputStream fileInputStream=new FileInputStream(file);
        // The buffer is sized from File.length() cast to int.
        byte[] fileContent = new byte[(int) file.length()];
        try {
            fileInputStream.read(fileContent);
        } finally {
            // The stream is closed whether or not read throws.
            fileInputStream.close();
        }
        return fileContent;
    }
}
