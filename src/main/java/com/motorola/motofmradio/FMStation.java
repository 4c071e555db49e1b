/*
 * Holds one FM station: its frequency, stereo flag, RDS data (ps, rt, ptyString, rtplus, pty), RDS
 * and user names, and a favorite flag. It converts to and from a JSONObject. toJSONObject writes
 * each null string as JSONObject.NULL, and the JSONObject constructor maps the resulting "null"
 * text back to null, so a round trip keeps nulls. Being Serializable, the whole station can also
 * be passed as one value, and serialVersionUID pins its serialized form.
 */
package com.motorola.motofmradio;

import com.motorola.blur.util.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FMStation implements Serializable {
    
    private static final String TAG = "FMStation";
    private static final long serialVersionUID = 647320480614932533L;
    
    /**
     * Integer frequency that FMUtil divides by 1000 for display, so 98500 shows as "98.5 FM".
     */
    public int freq;
    public boolean isStereo;
    public String nickName;
    public String sName;
    public String ps;
    public String rt;
    public String ptyString;
    public String rtplus;
    public int pty;
    public boolean isFavorite;
    
    private static final String FREQ = "freq";
    private static final String ISSTEREO = "isStereo";
    private static final String PS = "ps";
    private static final String RT = "rt";
    private static final String SNAME = "sName";
    private static final String NICKNAME = "nickName";
    private static final String PTY = "pty";
    private static final String PTYSTRING = "ptyString";
    private static final String RTPLUS = "rtplus";
    private static final String ISFAVORITE = "isFavorite";
            
    /**
     * Drops only the RDS-derived data; freq, sName, nickName, isStereo and isFavorite are kept.
     */
    public void clearRDS() {
        ptyString = null;
        rtplus = null;
        rt = null;
        ps = null;
        pty = 0;
    }  
    
    public void setStationName(String stationName) {
        nickName = stationName;
    }

    public void setFavStationFlag(boolean favFlag) {
        isFavorite = favFlag;
    }
    
    public boolean getFavStationFlag() {
        return isFavorite;
    }
    /**
     * Leaves isStereo and isFavorite at their false defaults, unlike the three-argument
     * constructor, which marks the station stereo.
     */
    public FMStation(int frequency) {
        freq = frequency;
        nickName = null;
        sName = null;
        ps = null;
        rt = null;
    }
    
    public FMStation(int frequency, String rdsName) {
        this(frequency, rdsName, null);
    }
    
    public FMStation(int frequency, String rdsName, String rdsRt) {
        freq = frequency;
        isStereo = true;
        nickName = null;
        sName = rdsName;
        ps = null;
        rt = rdsRt;
        isFavorite = false;
    }
        
    /**
     * Keys are read in order. On a missing key or a wrong type, the JSONException is logged rather
     * than thrown, and every field after the failing one keeps its default, so the result may be a
     * partial station.
     */
    public FMStation(JSONObject stationObj) {    
        try {
            freq = stationObj.getInt(FMStation.FREQ);
            isStereo = stationObj.getBoolean(FMStation.ISSTEREO);
                        
            ps = stationObj.getString(FMStation.PS);
            // getString returns the text "null" for a JSONObject.NULL value, so this check
            // restores a real null; a stored string that is literally "null" also reads back as
            // null.
            if (ps.equals("null")) {
                ps = null;
            }
            rt = stationObj.getString(FMStation.RT);
            if (rt.equals("null")) {
                rt = null;
            }
            sName = stationObj.getString(FMStation.SNAME);
            if (sName.equals("null")) {
                sName = null;
            }
            nickName = stationObj.getString(FMStation.NICKNAME);
            if (nickName.equals("null")) {
                nickName = null;
            }
            // pty gets no null check because toJSONObject always writes it as an int.
            pty = stationObj.getInt(FMStation.PTY);
            ptyString = stationObj.getString(FMStation.PTYSTRING);
            if (ptyString.equals("null")) {
                ptyString = null;
            }
            rtplus = stationObj.getString(FMStation.RTPLUS);
            if (rtplus.equals("null")) {
                rtplus = null;
            }
            this.isFavorite = stationObj.getBoolean(FMStation.ISFAVORITE);
        } catch (JSONException e) {
            Logger.e(TAG, "FMStation(JSONObject), JSONObect error, e = ", e.toString());
        }      
    }
    
    /**
     * The object is returned even if a put fails, holding only the keys written before the
     * failure.
     */
    public JSONObject toJSONObject() {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put(FMStation.FREQ, this.freq);
            resultObj.put(FMStation.ISSTEREO, this.isStereo);
            // JSONObject.NULL keeps the key present so the constructor's getString finds it;
            // putting a plain null would remove the key and make getString throw.
            resultObj.put(FMStation.PS, ps == null ? JSONObject.NULL : ps);
            resultObj.put(FMStation.RT, rt == null ? JSONObject.NULL : rt);
            resultObj.put(FMStation.SNAME, sName == null ? JSONObject.NULL : sName);
            resultObj.put(FMStation.NICKNAME, nickName == null ? JSONObject.NULL : nickName);
            resultObj.put(FMStation.PTY, pty);
            resultObj.put(FMStation.PTYSTRING, ptyString == null ? JSONObject.NULL : ptyString);
            resultObj.put(FMStation.RTPLUS, rtplus == null ? JSONObject.NULL : rtplus);
            resultObj.put(FMStation.ISFAVORITE, isFavorite);
        } catch (JSONException e) {
            Logger.e(TAG, "toJSONObject: Unable to convert to JSONObject, e = ", e.toString());
        }
        
        return resultObj;
    }
}
