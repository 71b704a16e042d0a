/*
 * Decides whether a sound may be played, and what to tell the user when it may not, from the
 * payment flag and per-id demo timers kept in PrefRepository. isPlayEnabled computes a status code
 * from an id. isPaidPlay reduces that code to a yes or no, and paidMessage turns it into a string
 * for sound_card deep links. timeToPlay computes the demo seconds remaining for an id.
 */
package ru.calbelia.flowers.view.monetizing;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.calbelia.flowers.R;
import ru.calbelia.flowers.repository.PrefRepository;
import ru.calbelia.flowers.view.common.Utils;

public class MonetizingManager {

    /**
     * This may be null; the instance methods check it before use.
     */
    private final PrefRepository prefs;

    public MonetizingManager(@Nullable PrefRepository prefs) {
        this.prefs = prefs;
    }

    //
    // Static
    //

    public static long timeToPlay(@NonNull PrefRepository prefs, @Nullable String value) {
        // The id string is parsed as base 10, and a negative result means no usable id, returned
        // as -1.
        long id = prefs.toLong(value, 10);
        if (id < 0) {
            return -1;
        }
        long startTime = prefs.getSoundDemoTime(id);
        long deltaTime = System.currentTimeMillis() - startTime;
        long limitTime = prefs.getSoundDemoTimeLimit();
        // Remaining time is the limit minus the elapsed time, clamped at zero and truncated to
        // whole seconds. For example, a 30000 ms limit started 12500 ms ago gives 17500 ms,
        // returned as 17.
        long value2 = limitTime - deltaTime;
        value2 = value2 < 0 ? 0 : value2;
        return value2 / 1000;
    }

    public static boolean isPaidPlay(@Nullable MonetizingManager manager,
                                     @Nullable String deepLink,
                                     boolean check) {
        // A null manager means not allowed. A paid user is allowed without looking at the link.
        // Otherwise the id from the link must get code 0 from isPlayEnabled.
        if (manager == null) {
            // Если вызываемый менеджер == null
            return false;
        } else if (isPaid(manager.prefs)) {
            // Если полная версия оплачена
            return true;
        }
        // Если не оплатил полную версию, то проверяем
        // сколько секунд прослушал.
        String id = Utils.parseDeepLink(deepLink, 2, "id");
        // isPlayEnabled - Можно или нет воспроизвести
        // 0 - можно
        // 1 - не задан id
        // 2 - демо-время истекло
        // 3 - нет сети
        int possible = manager.isPlayEnabled(id, check);
        return possible == 0;
    }

    public static boolean isPaid(@Nullable PrefRepository prefs) {
        return prefs == null ? false : prefs.getPaymentAccess();
    }

    //
    // Demo
    //

    public String paidMessage(@Nullable Fragment fragment,
                              @Nullable String deepLink,
                              boolean checkAndPlay) {
        if (fragment == null || prefs == null || TextUtils.isEmpty(deepLink)) {
            return null;
        }
        String type = Utils.parseDeepLink(deepLink, 1);
        String id = Utils.parseDeepLink(deepLink, 2, "id");
        // Links that are not sound_card get no message, so null means nothing to show.
        if (!"sound_card".equals(type)) {
            return null;
        }
        // isPlayEnabled - Можно или нет воспроизвести
        // 0 - можно
        // 1 - не задан id
        // 2 - демо-время истекло
        // 3 - нет сети
        int possible = isPlayEnabled(id, checkAndPlay);
        // Codes 0 and 1 fall through to null; only the network and expired-demo codes produce
        // text.
        switch (possible) {
            case 3: {
                return fragment.getString(R.string.text_demo_no_network);
            }
            case 2: {
                // The remaining seconds from timeToPlay are passed as the format argument of the
                // string resource.
                long seconds = timeToPlay(prefs, id);
                if (seconds < 0) {
                    return fragment.getString(R.string.text_demo_version);
                } else {
                    return fragment.getString(R.string.text_demo_version_time, seconds);
                }
            }
        }
        return null;
    }

    public int isPlayEnabled(@Nullable String value, boolean check) {
        if (prefs == null) {
            return 1;
        }
        long id = prefs.toLong(value, 10);
        if (id < 0) {
            return 1;
        }
        // Payment is checked before the check flag, so a paid user gets 0 even when check is
        // false.
        if (isPaid(prefs)) {
            return 0;
        }
        // With check false the demo timer is never consulted, and the result is 3, which
        // paidMessage shows as the no-network message.
        if (!check) {
            return 3;
        }
        // A false result from checkSoundDemoTime for this id is reported as code 2, the
        // expired-demo case.
        if (!prefs.checkSoundDemoTime(id)) {
            return 2;
        }
        return 0;
    }

}
