/*
 * Runs on an AsyncTask background thread and stores two lists, the integer ids and the string
 * values passed to the constructor, as comma-joined strings in UserPreferences.
 */
package com.PrilaTro.BattleApp.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class IdListSaveTask extends AsyncTask<String, Void, String> {
    private final String tag = IdListSaveTask.class.getSimpleName();

    private List<String> stringValues = new ArrayList<String>();
    private List<Integer> integerIds = new ArrayList<Integer>();

    @Override
    protected String doInBackground(String... strings) {
        return saveIdsAndValues(strings);
    }

    public IdListSaveTask(List<Integer> integerIds, List<String> stringValues) {
        this.integerIds = integerIds;
        this.stringValues = stringValues;
    }

    /**
     * Joins each list without a trailing comma, so ids [3, 7] become "3,7". When the id list is
     * empty it returns before saving either list, so the string values are not saved either. It
     * returns null in every case.
     */
    protected String saveIdsAndValues(String... strings) {
        // join each list into a comma-separated string
        if (integerIds.size() == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i< integerIds.size() ; i++)
        {
            sb.append(integerIds.get(i));
            if(i != integerIds.size()-1) {
                sb.append(",");
            }
        }
        UserPreferences.saveRecentEmojiId(sb.toString());

        StringBuilder sb2= new StringBuilder();
        for (int j = 0; j< stringValues.size(); j++)
        {
            sb2.append(stringValues.get(j));
            if(j != stringValues.size()-1) {
                sb2.append(",");
            }
        }
        UserPreferences.saveRecentEmojiStr(sb2.toString());

        return null;
    }


}
