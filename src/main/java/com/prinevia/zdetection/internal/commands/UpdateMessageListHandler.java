/*
 * Handles an update-message-list command by keeping only the messages written in the device's
 * default language. Each LocalizedString is logged, and its text is added to a local list when its
 * lowercased language code equals the default locale's lowercased three-letter ISO language code.
 * The two static counters advance on each iteration and match without affecting which texts are
 * kept.
 */
package com.prinevia.zdetection.internal.commands;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zdetection.internal.handlers.GenericCommandHandler;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UpdateMessageListHandler implements GenericCommandHandler {
    // Counters that drive the opaque branches below.
    private static int pathCounter;
    /**
     * Both counters stay within 0..127, because each update adds a non-negative amount and takes %
     * 128.
     */
    private static int stepCounter = 1;

    @Override
    public void handle(Context context, Zcloud.zGeneralCommand command, String accountId) {
        // Lowercasing with Locale.US avoids locale-specific case rules; getISO3Language yields
        // three-letter codes such as eng.
        String language = Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
        ZLog.i("Running command: update message list, current language : " + language);
        List<String> localizedMessages = new ArrayList<>();
        List<Zcloud.LocalizedString> list = command.getUpdateMesssageList().getMessagesList();
        Iterator<Zcloud.LocalizedString> it = list.iterator();
        int next = stepCounter + 40 - 1;
        pathCounter = next % 128;
        while (it.hasNext()) {
            Zcloud.LocalizedString ls = it.next();
            String language2 = ls.getLanguageCode().toLowerCase(Locale.US);
            ZLog.i("Got localized string (" + language2 + ") : " + ls.getLocalizedText());
            // The match is exact, so a message tagged en does not match a device reporting eng;
            // the default locale is read again for each message.
            if (language2.equals(Locale.getDefault().getISO3Language().toLowerCase(Locale.US))) {
                int matchCurrent = stepCounter;
                int matchStep = ((matchCurrent | 0x63) << 1) - (matchCurrent ^ 0x63);
                pathCounter = matchStep % 128;
                localizedMessages.add(ls.getLocalizedText());
            }
            int loopCurrent = pathCounter;
            int loopStep = ((loopCurrent | 0x1f) << 1) - (loopCurrent ^ 0x1f);
            stepCounter = loopStep % 128;
        }
    }

    @Override
    public Zcloud.generic_command_names forCommand() {
        // From the initial stepCounter of 1, pathCounter becomes 126, and then stepCounter becomes
        // (126 + 71) % 128 = 69.
        int next = stepCounter + 126 - 1;
        pathCounter = next % 128;
        Zcloud.generic_command_names commandName = Zcloud.generic_command_names.COMMAND_UPDATE_MESSAGE_LIST;
        int current = pathCounter;
        int following = (current & 0x47) + (current | 0x47);
        stepCounter = following % 128;
        return commandName;
    }
}
