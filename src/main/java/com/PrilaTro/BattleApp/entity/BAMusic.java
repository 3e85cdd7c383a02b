/*
 * Describes a beat: metadata, CDN-mapped media links, per-user star state and a 30 s or 60 s mode.
 * The mode flag decides which ratio each recording-timeline getter applies to duration. The start
 * point, countdown marks, hide point, third point and recording length therefore all derive from
 * duration and is30S, and are only meaningful once both are set. Static factories build the two
 * free-style presets. star and unStar replace the star list as a whole rather than editing it.
 */
package com.PrilaTro.BattleApp.entity;

import android.text.TextUtils;

import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class BAMusic implements Serializable {

    private String id;
    private float duration;
    private String genre;
    private String title;
    private String subtitle;
    private String artistId;
    private String musicUrl;
    private String pictureUrl;
    private String identifier;
    /**
     * Null or empty means not starred, as hasStar checks; star() always leaves exactly one entry
     * here.
     */
    private ArrayList<BAMusicStar> star;
    private int bpm;
    // Default beat is 30s
    private boolean is30S = true;

    /**
     * The 30 s free-style preset has id "1", a 37.5 s duration and a fixed audio link; every other
     * field keeps its default.
     */
    public static BAMusic getFreeStyleMusic() {
        BAMusic result = new BAMusic();
        result.id = "1";
        result.duration = 37.5f;
        result.musicUrl = "http://cdn.sample-app.example/beat/freestyle.m4a";
        return result;
    }

    /**
     * The 60 s preset has id "1m" and a 67.5 s duration, and its mode flag is cleared so the
     * timeline getters use the 60 s ratios.
     */
    public static BAMusic getFreeStyleMusic60() {
        BAMusic result = new BAMusic();
        result.id = "1m";
        result.duration = 67.5f;
        result.setIs30S(false);
        return result;
    }

    public static BAMusic getFreeStyleMusic(boolean is30S) {
        if (is30S) {
            return getFreeStyleMusic();
        } else {
            return getFreeStyleMusic60();
        }
    }

    /**
     * True only when the id is exactly "1"; a null id gives false.
     */
    public boolean isFreeStyle() {
        if ("1".equals(this.id)) {
            return true;
        } else {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The stored value stays raw and is mapped through CdnUrlHelper on each read, the same as
     * getMusicUrl.
     */
    public String getPictureUrl() {
        return CdnUrlHelper.toCdnUrl(pictureUrl);
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public int getBpm() {
        return bpm;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getMusicUrl() {
        return CdnUrlHelper.toCdnUrl(musicUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getGenre() {
        return genre;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getIdentifier() {
        // identifier must be non-null. Only the last 11 characters are kept, so a 15-character
        // value returns substring(4, 15) and a shorter one comes back whole.
        if (identifier.length() > 11) {
            return identifier.substring(identifier.length() - 11, identifier.length());
        } else {
            return identifier;
        }
    }

    public ArrayList<BAMusicStar> getStar() {
        return star;
    }

    public void setStar(ArrayList<BAMusicStar> star) {
        this.star = star;
    }


    /* Recording part */

    public float getStartRecordingPoint() {
        // Both presets land on 7.5 s: 37.5 / 5 in 30 s mode and 67.5 / 9 in 60 s mode.
        return is30S? duration/5f : duration/9f;
    }

    public float getCountDown3() {
        return getStartRecordingPoint();
    }

    public float getCountDown2() {
        // The offset is duration / 120 in 30 s mode or duration / 216 in 60 s mode. Both presets
        // get 0.3125 s, putting this mark at 7.8125.
        return getStartRecordingPoint() + (is30S? duration * 0.008333334f : duration * 0.0046296297f);
    }

    public float getCountDown1() {
        // The offset is twice the previous step: 0.625 s for either preset, giving 8.125.
        return getStartRecordingPoint() + (is30S? duration * 0.016666668f : duration * 0.009259259f);
    }

    public float getCountDownGo() {
        // The offset is three steps, 0.9375 s, giving 8.4375 for either preset.
        return getStartRecordingPoint() + (is30S? duration * 0.025f : duration * 0.013888889f);
    }

    public float getHideCountDown() {
        // The offset is five steps, 1.5625 s, so the hide point is 9.0625 for either preset; the
        // recording-length and third-point getters build on it.
        return getStartRecordingPoint() + (is30S? duration * 0.041666668f : duration * 0.023148147f);
    }

    public float getOneThirdPoint() {
        // Splits what follows the hide point into thirds in 30 s mode, giving 28.4375 / 3 + 9.0625
        // ≈ 18.54 for 37.5. In 60 s mode it uses sixths, giving 58.4375 / 6 + 9.0625 ≈ 18.80 for
        // 67.5.
        return is30S? (duration-getHideCountDown())/3f + getHideCountDown() : (duration-getHideCountDown())/6f + getHideCountDown();
    }

    public float getRecordingLength() {
        // This is 28.4375 s for the 30 s preset and 58.4375 s for the 60 s preset.
        return duration - getHideCountDown();
    }

    /* End of recording part */

    /* Star or Unstar */

    public boolean hasStar() {
        if (star != null && star.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void unStar() {
        star = null;
    }

    public void star(String userId) {
        star = null;
        // The entry is keyed by this beat's id, so the id should be set before starring.
        BAMusicStar bamStar = new BAMusicStar(id, userId);

        // A fresh list is built instead of adding to the old one, so any earlier stars are
        // dropped.
        ArrayList<BAMusicStar> list = new ArrayList<>();
        list.add(bamStar);
        star = list;
    }

    /* End of Star or Unstar */

    public boolean hasArtistId() {
        // TextUtils.isEmpty treats both null and "" as absent.
        if (!TextUtils.isEmpty(artistId)) {
            return true;
        } else {
            return false;
        }
    }

    /* 30s or 60s Part */

    public void setIs30S(boolean is30S) {
        this.is30S = is30S;
    }

    public boolean is30S() {
        return is30S;
    }

    /* End of 30s or 60s Part */
}
