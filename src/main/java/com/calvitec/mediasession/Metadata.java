/*
 * Builds an immutable now-playing record from a React Native map; AutoValue generates the concrete
 * class. From reads each field through helpers that accept missing keys, then rejects the record
 * if none of the three title levels has text. The abstract accessors define the generated class's
 * properties, and their order must match the argument order passed to AutoValue_Metadata.
 */
package com.calvitec.mediasession;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.google.auto.value.AutoValue;
import com.calvitec.log.Logger;

@AutoValue
public abstract class Metadata
{
    public static Metadata From(ReadableMap rawMetadata)
    {
        String title = GetIfExists(rawMetadata, "title");
        String parentTitle = GetIfExists(rawMetadata, "parentTitle");
        String grandParentTitle = GetIfExists(rawMetadata, "grandparentTitle");
        String  thumb = GetIfExists(rawMetadata, "thumb");
        String art = GetIfExists(rawMetadata, "art");
        String id = GetIfExists(rawMetadata, "id");
        // A missing index defaults to -1 and a missing playQueueCount to 0.
        int index = GetDoubleAsIntIfExists(rawMetadata, "index", -1);
        int playQueueCount = GetDoubleAsIntIfExists(rawMetadata, "playQueueCount", 0);

        // null is returned only when all three titles are null or empty; a map holding only
        // parentTitle "Album" still builds a record.
        if (IsValuesEmpty(title, parentTitle, grandParentTitle))
        {
            Logger.d("[Metadata] Could not build metadata, data was missing.");
            return null;
        }
        else
        {
            Logger.d("[Metadata] building metadata for: (%s)", title);
            return new AutoValue_Metadata(title, parentTitle, grandParentTitle, thumb, art, id, index, playQueueCount);
        }
    }

    private static int GetDoubleAsIntIfExists(ReadableMap json, String field, int defaultValue)
    {
        // JavaScript numbers arrive as doubles, and the cast truncates, so 2.9 becomes 2.
        if (json.hasKey(field))
            return (int)json.getDouble(field);

        return defaultValue;
    }

    private static String GetIfExists(ReadableMap json, String field)
    {
        // A missing key gives null instead of throwing.
        if (json.hasKey(field))
            return json.getString(field);

        return null;
    }

    private static boolean IsValuesEmpty(CharSequence... values)
    {
        // Returns false at the first value that has text; an empty argument list gives true.
        for (CharSequence seq : values)
            if (!TextUtils.isEmpty(seq))
                return false;

        return true;
    }

    abstract String title();

    abstract String parentTitle();

    abstract String grandparentTitle();

    abstract String thumb();

    abstract String art();

    abstract String id();

    abstract int index();

    abstract int playQueueCount();

    @Override
    public String toString() {
        // Replaces the generated toString and prints only the three titles.
        return "NotificationOptions{" +
                "m_title=" + title() +
                ", m_parentTitle=" + parentTitle()+
                ", m_grandparentTitle=" + grandparentTitle() +
                '}';
    }
}
