package com.PrilaTro.BattleApp.entity;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One address-book entry: a name with either an e-mail address or a phone number, sent to
 * contacts/match as a map of "name" plus "email" or "phone".
 */
public class BAContactInfo {

    private String name;
    private String contact;

    public BAContactInfo(String name, String contact) {
        this.name = name;
        this.contact = contact;
    }

    /**
     * Rewrites the phone number in E.164 form for the network country, e.g. "(650) 555-1234" in
     * the US becomes "+16505551234". Without a country it keeps only the dialable characters.
     */
    public void formatPhoneNumber(Context context) {
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        String country = DeviceInfo.getCountryCode(context);
        String formatted = TextUtils.isEmpty(country) ? null : PhoneNumberUtils.formatNumberToE164(contact, country);
        contact = formatted != null ? formatted : PhoneNumberUtils.stripSeparators(contact);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(contact);
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put(contact != null && contact.contains("@") ? "email" : "phone", contact);
        return map;
    }
}
