/*
 * Keeps user settings and account fields in the app's default SharedPreferences, with one static
 * setter and getter pair per key. Every method looks up the preferences through
 * Main.ApplicationContext, so that field must be set before the first call. Each setter opens an
 * editor, puts one value and commits it; commit writes synchronously on the calling thread, and
 * its returned success flag is dropped. Each getter returns a fixed default when its key has never
 * been written. A setter and its getter are tied only by the same key literal and value type, so
 * renaming a key or changing its type on one side breaks the other.
 */
package com.pellafen;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds no state of its own; every call reads the shared store afresh, so a value set anywhere in
 * the app is seen by the next getter.
 */
public class UserData
{

    /**
     * Stores an int under "JoinTyp"; for example setJoinTyp(2) followed by getJoinTyp() returns 2.
     */
    public static void setJoinTyp(int JoinTyp)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt("JoinTyp", JoinTyp);
        // commit blocks until the value is written, so calling a setter on the UI thread puts that
        // disk work there.
        prefsPrivateEditor.commit();
    }

    public static int getJoinTyp()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Returns 0 until setJoinTyp has run at least once.
        int JoinTyp = prefs.getInt("JoinTyp", 0);
        return JoinTyp;
    }

    /**
     * Stored as a String, not an int, so getJoinGRPTyp must keep reading this key with getString.
     */
    public static void setJoinGRPTyp(String JoinGRPTyp)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // Passing null clears the entry, after which getJoinGRPTyp falls back to its default.
        prefsPrivateEditor.putString("JoinGRPTyp", JoinGRPTyp);
        prefsPrivateEditor.commit();
    }

    public static String getJoinGRPTyp()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // The default is the string "-2", so a fresh install reports that value rather than an
        // empty string.
        String JoinGRPTyp = prefs.getString("JoinGRPTyp", "-2");
        return JoinGRPTyp;
    }

    /*********************************判斷是否第一次進入**********************************************/
    public static void setFirst(Boolean First)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // The key literal "Fist" is shared with getFirst, so both must change together; a null
        // Boolean is unboxed for putBoolean and throws NullPointerException before anything is
        // written.
        prefsPrivateEditor.putBoolean("Fist", First);
        prefsPrivateEditor.commit();
    }

    /**
     * Returns true until setFirst(false) has been stored.
     */
    public static Boolean getFirst()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        Boolean First = prefs.getBoolean("Fist", true);
        return First;
    }

    public static void setPMSG_SOUND(Boolean PMSG_SOUND)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean("PMSG_SOUND", PMSG_SOUND);
        prefsPrivateEditor.commit();
    }

    public static Boolean getPMSG_SOUND()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Defaults to true, so the flag reads as on until it is set to false.
        Boolean PMSG_SOUND = prefs.getBoolean("PMSG_SOUND", true);
        return PMSG_SOUND;
    }

    /*********************************判斷是否需登入**********************************************/
    public static void setSign(Boolean Sign)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean("Sign", Sign);
        prefsPrivateEditor.commit();
    }

    public static Boolean getSign()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Defaults to false when the key is absent; setSign(null) throws on unboxing, as setFirst
        // does.
        Boolean Sign = prefs.getBoolean("Sign", false);
        return Sign;
    }

    /*********************************登入平台**********************************************/
    public static void setPlatform(String mPlatform)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("Platform", mPlatform);
        prefsPrivateEditor.commit();
    }

    public static String getPlatform()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Like most string getters here it defaults to the empty string, so an empty result may
        // mean never stored or stored as "".
        String Platform = prefs.getString("Platform", "");
        return Platform;
    }

    /*********************************MAC ADDRESS**********************************************/
    public static void setMacAddress(String mMacAddress)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // Passing null clears the entry rather than storing a value, so getMacAddress then returns
        // "".
        prefsPrivateEditor.putString("MacAddress", mMacAddress);
        prefsPrivateEditor.commit();
    }

    public static String getMacAddress()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String MacAddress = prefs.getString("MacAddress", "");
        return MacAddress;
    }

    /*********************************用戶識別碼*******************************************************/
    public static void setMB_SEQ(String MB_SEQ)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("MB_SEQ", MB_SEQ);
        prefsPrivateEditor.commit();
    }

    public static String getMB_SEQ()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String MB_SEQ = prefs.getString("MB_SEQ", "");
        return MB_SEQ;
    }

    /*********************************查詢號碼*******************************************************/
    public static void setMB_QRYNO(String MB_QRYNO)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("MB_QRYNO", MB_QRYNO);
        prefsPrivateEditor.commit();
    }

    public static String getMB_QRYNO()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String MB_QRYNO = prefs.getString("MB_QRYNO", "");
        return MB_QRYNO;
    }

    /*********************************密碼*****************************************************************/
    public static void setPWD(String PWD)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("PWD", PWD);
        prefsPrivateEditor.commit();
    }

    public static String getPWD()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String PWD = prefs.getString("PWD", "");
        return PWD;
    }

    /*********************************姓名*****************************************************************/
    public static void setNAME(String NAME)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("NAME", NAME);
        prefsPrivateEditor.commit();
    }

    public static String getNAME()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String NAME = prefs.getString("NAME", "");
        return NAME;
    }

    /*********************************Mail*****************************************************************/
    public static void setMAIL(String MAIL)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("MAIL", MAIL);
        prefsPrivateEditor.commit();
    }

    public static String getMAIL()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String MAIL = prefs.getString("MAIL", "");
        return MAIL;
    }

    /*********************************性別*****************************************************************/
    public static void setSEX(String SEX)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("SEX", SEX);
        prefsPrivateEditor.commit();
    }

    public static String getSEX()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Unlike the other string fields, SEX defaults to "1" rather than the empty string.
        String SEX = prefs.getString("SEX", "1");
        return SEX;
    }

    /*********************************第三方登入User ID*****************************************************************/
    public static void setPF_USR_ID(String PF_USR_ID)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("PF_USR_ID", PF_USR_ID);
        prefsPrivateEditor.commit();
    }

    public static String getPF_USR_ID()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String PF_USR_ID = prefs.getString("PF_USR_ID", "");
        return PF_USR_ID;
    }


    /*********************************FCM 推播 ID*****************************************************************/
    public static void setFCM_ID(String FCM_ID)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // Each call replaces the previous value under "FCM_ID"; only the last one written is kept.
        prefsPrivateEditor.putString("FCM_ID", FCM_ID);
        prefsPrivateEditor.commit();
    }

    public static String getFCM_ID()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String FCM_ID = prefs.getString("FCM_ID", "");
        return FCM_ID;
    }

    /**
     * Kept as a String; writing "DEL_TAG" with putInt elsewhere would make getDEL_TAG throw
     * ClassCastException.
     */
    public static void setDEL_TAG(String DEL_TAG)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("DEL_TAG", DEL_TAG);
        prefsPrivateEditor.commit();
    }

    public static String getDEL_TAG()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        String DEL_TAG = prefs.getString("DEL_TAG", "");
        return DEL_TAG;
    }

    /*********************************是否顯示Icon****************************************************************/
    public static void setIcon(boolean Icon)
    {
        // setIcon takes a primitive boolean, so unlike setFirst or setSign it cannot receive null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean("Icon", Icon);
        prefsPrivateEditor.commit();
    }

    public static boolean getIcon()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Defaults to false, so the flag is off until setIcon(true) is stored.
        boolean Icon = prefs.getBoolean("Icon", false);
        return Icon;
    }

    /*********************************Icon 來源****************************************************************/
    public static void setICON_SRC(String ICON_SRC)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("ICON_SRC", ICON_SRC);
        prefsPrivateEditor.commit();
    }

    public static String getICON_SRC()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Returns "" when no source has been stored, even if getIcon returns true.
        String ICON_SRC = prefs.getString("ICON_SRC", "");
        return ICON_SRC;
    }

    /*********************************CRT_CUT****************************************************************/
    public static void setCRT_CUT(int CRT_CUT)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt("CRT_CUT", CRT_CUT);
        prefsPrivateEditor.commit();
    }

    public static int getCRT_CUT()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Int default 0, as for JoinTyp; for example setCRT_CUT(5) then getCRT_CUT() returns 5.
        int CRT_CUT = prefs.getInt("CRT_CUT", 0);
        return CRT_CUT;
    }

    /**********************************登入時間******************************************************************/
    public static void setLoginDate(String Date)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // The login time is kept as whatever string the caller formats; nothing here parses or
        // checks it.
        prefsPrivateEditor.putString("LoginDate", Date);
        prefsPrivateEditor.commit();
    }

    public static String getLoginDate()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Returns "" when no login time has been stored.
        String LoginDate = prefs.getString("LoginDate", "");
        return LoginDate;
    }

    public static void setADS_LOCK(int ADS_LOCK)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        // Stored with putInt, so getADS_LOCK must read it with getInt.
        prefsPrivateEditor.putInt("ADS_LOCK", ADS_LOCK);
        prefsPrivateEditor.commit();
    }

    public static int getADS_LOCK()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.ApplicationContext);
        // Defaults to 1, not 0 like the other int keys, so an unset store reports 1.
        int ADS_LOCK = prefs.getInt("ADS_LOCK", 1);
        return ADS_LOCK;
    }
}
