/*
 * Maps a channel key to an array of phone-code labels, each a flag emoji joined to a dial code.
 * getPhonecodes compares the key against fixed strings and calls one of the regional builder
 * methods. Every builder clears the one shared static list, refills it and copies it out through
 * toArray. The list is created by the private constructor, so getInstance must have run before any
 * builder touches it. Keys that match nothing, null included, fall through to the single China
 * entry.
 */
package com.beldelin.platform.android;

import java.util.ArrayList;
import java.util.List;

public class BeldelinPhoneCodes
{

  /**
   * Stays null until the first getInstance call.
   */
  private static BeldelinPhoneCodes instance = null;
  /**
   * One list reused by every builder: each call empties it and adds its own entries, so its
   * contents reflect only the most recent call. Callers never see the list itself, only the array
   * toArray copies from it.
   */
  private static List codes;


  private BeldelinPhoneCodes()
  {
    // Assigns the static field through this; the static builders would throw NullPointerException
    // if called before this ran.
    this.codes = new ArrayList();
  }

  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static BeldelinPhoneCodes getInstance()
  {
    if (instance == null) {
      instance = new BeldelinPhoneCodes();
    }
    return instance;
  }

  /**
   * Tests the key against each literal in turn and returns from the first match; no literal
   * repeats, so the order of the checks does not change the result. The literal sits on the left
   * of equals, so a null key matches nothing and reaches the default. Several keys share one
   * region: "my_en" and "my-en" both return the eleven Asia-Pacific entries. Each call returns a
   * newly built array.
   */
  public String[] getPhonecodes(String keychannel)
  {
    if ("th".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("test-en".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("test".equals(keychannel)) {
      return getChinaCodes();
    }
    if ("test-sgp".equals(keychannel)) {
      return getSouthAsiaCodes();
    }
    if ("tw".equals(keychannel)) {
      return getTaiwanCodes();
    }
    if ("my".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("my_en".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("my-en".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("jp".equals(keychannel)) {
      return getJapanCodes();
    }
    if ("jp2".equals(keychannel)) {
      return getJapanCodes();
    }
    if ("cn".equals(keychannel)) {
      return getChinaCodes();
    }
    if ("cn-supercell".equals(keychannel)) {
      return getChinaCodes();
    }
    if ("th2".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("th-en".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("id".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("id-en".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("vn".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("vn-mplay8".equals(keychannel)) {
      return getAsiaPacificCodes();
    }

    if ("vn2".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("vn-monghiepkhach".equals(keychannel)) {
      return getAsiaPacificCodes();
    }

    if ("vn3".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("vn-mobilegame".equals(keychannel)) {
      return getAsiaPacificCodes();
    }
    if ("kr".equals(keychannel)) {
      return getKoreaCodes();
    }
    if ("ru".equals(keychannel)) {
      return getRussiaCodes();
    }
    if ("eu".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-en".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("de".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-de".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("fr".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-fr".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("it".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-it".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("tr".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-tr".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("pt".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("eu-pt".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("pl".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("es".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("br".equals(keychannel)) {
      return getLatinAmericaCodes();
    }


    // Keys with the world- prefix reuse the same builders as their short forms, so "world-eu"
    // gives the same 49 entries as "eu".
    if ("world-tw".equals(keychannel)) {
      return getTaiwanCodes();
    }
    if ("world-kr".equals(keychannel)) {
      return getKoreaCodes();
    }
    if ("world-jp".equals(keychannel)) {
      return getJapanCodes();
    }
    if ("world-ru".equals(keychannel)) {
      return getRussiaCodes();
    }
    if ("world-eu".equals(keychannel)) {
      return getEuropeCodes();
    }
    if ("world-sgp".equals(keychannel)) {
      return getSouthAsiaCodes();
    }
    if ("world-br".equals(keychannel)) {
      return getLatinAmericaCodes();
    }
    // The only channel built inline rather than through a builder. It follows the same clear, add
    // and copy steps on the shared list and yields two entries, both carrying +1.
    if ("world-us".equals(keychannel)) {
        this.codes.clear();
        this.codes.add("🇺🇸" + "+1");
        this.codes.add("🇨🇦" + "+1");
        return toArray();
    }

    // Default for any unmatched key: a one-entry array.
    return getChinaCodes();
  }

  /**
   * Returns a one-element array, for "cn", "cn-supercell", "test" and the default.
   */
  private static String[] getChinaCodes()
  {
    codes.clear();
    codes.add("🇨🇳+86");


    return toArray();
  }

  /**
   * Each entry is one string made by joining a flag emoji and a dial code, so the flag plus "+60"
   * becomes a single label. The eleven entries keep their insertion order in the returned array.
   */
  private static String[] getAsiaPacificCodes()
  {
    codes.clear();
    codes.add("🇲🇾" + "+60");
    codes.add("🇦🇺" + "+61");
    codes.add("🇮🇩" + "+62");
    codes.add("🇵🇭" + "+63");
    codes.add("🇳🇿" + "+64");
    codes.add("🇸🇬" + "+65");
    codes.add("🇹🇭" + "+66");

    codes.add("🇻🇳" + "+84");
    codes.add("🇲🇲" + "+95");
    codes.add("🇰🇭" + "+855");
    codes.add("🇧🇳" + "+673");


    return toArray();
  }

  /**
   * Shared by every European key and its world- form. Returns 49 entries in the order added;
   * nothing sorts them, so this order is the display order.
   */
  private static String[] getEuropeCodes()
  {
    codes.clear();
    codes.add("🇱🇺" + "+352");
    codes.add("🇨🇭" + "+41");
    codes.add("🇳🇴" + "+47");
    codes.add("🇮🇪" + "+353");
    codes.add("🇮🇸" + "+354");

    codes.add("🇩🇰" + "+45");
    codes.add("🇸🇪" + "+46");
    codes.add("🇳🇱" + "+31");
    codes.add("🇦🇹" + "+43");
    codes.add("🇫🇮" + "+358");

    codes.add("🇩🇪" + "+49");
    codes.add("🇧🇪" + "+32");
    codes.add("🇫🇷" + "+33");
    codes.add("🇮🇹" + "+39");
    codes.add("🇪🇸" + "+34");

    codes.add("🇬🇷" + "+30");
    codes.add("🇵🇹" + "+351");
    codes.add("🇱🇮" + "+423");
    codes.add("🇧🇼" + "+267");
    codes.add("🇿🇦" + "+27");

    codes.add("🇦🇴" + "+244");
    codes.add("🇸🇿" + "+268");
    codes.add("🇳🇬" + "+234");
    codes.add("🇨🇬" + "+242");
    codes.add("🇬🇭" + "+233");

    codes.add("🇸🇳" + "+221");
    codes.add("🇲🇱" + "+223");
    codes.add("🇧🇯" + "+229");
    codes.add("🇬🇼" + "+245");
    codes.add("🇧🇫" + "+226");

    codes.add("🇸🇱" + "+232");
    codes.add("🇱🇷" + "+231");
    codes.add("🇳🇪" + "+227");
    codes.add("🇲🇿" + "+258");
    codes.add("🇲🇬" + "+261");

    codes.add("🇹🇬" + "+228");
    codes.add("🇬🇦" + "+241");
    codes.add("🇨🇲" + "+237");
    codes.add("🇷🇼" + "+250");
    codes.add("🇿🇲" + "+260");

    codes.add("🇿🇼" + "+263");
    codes.add("🇲🇼" + "+265");
    codes.add("🇲🇺" + "+230");
    codes.add("🇸🇨" + "+248");
    codes.add("🇹🇿" + "+255");

    codes.add("🇰🇪" + "+254");
    codes.add("🇺🇬" + "+256");
    codes.add("🇹🇷" + "+90");
    codes.add("🇵🇱" + "+48");
    return toArray();
  }

  /**
   * Used for "br" and "world-br"; returns 34 entries.
   */
  private static String[] getLatinAmericaCodes() {
    codes.clear();

    codes.add("🇧🇷" + "+55");
    codes.add("🇲🇽" + "+52");
    codes.add("🇨🇴" + "+57");
    codes.add("🇦🇷" + "+54");
    codes.add("🇵🇪" + "+51");
    codes.add("🇻🇪" + "+58");
    codes.add("🇨🇱" + "+56");
    codes.add("🇬🇹" + "+502");
    codes.add("🇪🇨" + "+593");

    codes.add("🇧🇴" + "+591");
    codes.add("🇩🇴" + "+1849");
    codes.add("🇭🇳" + "+504");
    codes.add("🇵🇾" + "+595");
    codes.add("🇸🇻" + "+503");

    codes.add("🇳🇮" + "+505");
    codes.add("🇨🇷" + "+506");
    codes.add("🇵🇦" + "+507");
    codes.add("🇺🇾" + "+598");
    codes.add("🇨🇻" + "+238");

    codes.add("🇨🇺" + "+53");
    codes.add("🇭🇹" + "+509");
    codes.add("🇬🇫" + "+594");  //　　法国　
    codes.add("🇯🇲" + "+1876");
    codes.add("🇹🇹" + "+1868");

    codes.add("🇧🇸" + "+1242");
    codes.add("🇬🇩" + "+1473");
    codes.add("🇦🇬" + "+1268");
    codes.add("🇧🇲" + "+1441");
    codes.add("🇰🇾" + "+1345");

    codes.add("🇻🇬" + "+1284");
    codes.add("🇦🇮" + "+1264");
    codes.add("🇲🇸" + "+1664");
    codes.add("🇦🇼" + "+297");
    codes.add("🇸🇷" + "+597");




    return toArray();
  }

  /**
   * Returns 40 entries. Two of them carry +7 with different flags, and both are kept because the
   * list does not drop repeated dial codes.
   */
  private static String[] getRussiaCodes() {
    codes.clear();

    codes.add("🇷🇺" + "+7");
    codes.add("🇹🇷" + "+90");
    codes.add("🇰🇿" + "+7");
    codes.add("🇦🇿" + "+994");
    codes.add("🇹🇲" + "+993");

    codes.add("🇦🇲" + "+374");
    codes.add("🇰🇬" + "+996");
    codes.add("🇲🇳" + "+976");
    codes.add("🇨🇾" + "+357");
    codes.add("🇧🇾" + "+375");

    codes.add("🇺🇦" + "+380");
    codes.add("🇲🇩" + "+373");
    codes.add("🇸🇮" + "+386");
    codes.add("🇨🇿" + "+420");
    codes.add("🇪🇪" + "+372");

    codes.add("🇸🇰" + "+421");
    codes.add("🇱🇹" + "+370");
    codes.add("🇱🇻" + "+371");
    codes.add("🇭🇺" + "+36");
    codes.add("🇵🇱" + "+48");

    codes.add("🇭🇷" + "+385");
    codes.add("🇷🇴" + "+40");
    codes.add("🇧🇬" + "+359");
    codes.add("🇦🇱" + "+355");
    codes.add("🇮🇱" + "+972");

    codes.add("🇯🇴" + "+962");
    codes.add("🇱🇧" + "+961");
    codes.add("🇧🇭" + "+973");
    codes.add("🇰🇼" + "+965");
    codes.add("🇴🇲" + "+968");

    codes.add("🇶🇦" + "+974");
    codes.add("🇸🇦" + "+966");
    codes.add("🇾🇪" + "+967");
    codes.add("🇪🇬" + "+20");
    codes.add("🇩🇿" + "+213");

    codes.add("🇹🇩" + "+235");
    codes.add("🇲🇷" + "+222");
    codes.add("🇲🇦" + "+212");
    codes.add("🇸🇩" + "+249");
    codes.add("🇹🇳" + "+216");

    return toArray();
  }

  /**
   * Used by "test-sgp" and "world-sgp"; returns 19 entries, several of which also appear in the
   * Asia-Pacific list.
   */
  private static String[] getSouthAsiaCodes()
  {
    codes.clear();

    codes.add("🇮🇳" + "+91");
    codes.add("🇵🇰" + "+92");
    codes.add("🇺🇿" + "+998");
    codes.add("🇳🇵" + "+977");
    codes.add("🇱🇰" + "+94");
    codes.add("🇧🇹" + "+975");
    codes.add("🇧🇳" + "+673");
    codes.add("🇰🇭" + "+855");
    codes.add("🇲🇾" + "+60");
    codes.add("🇵🇭" + "+63");

    codes.add("🇸🇬" + "+65");
    codes.add("🇹🇭" + "+66");
    codes.add("🇧🇩" + "+880");
    codes.add("🇲🇲" + "+95");
    codes.add("🇦🇺" + "+61");

    codes.add("🇫🇯" + "+679");
    codes.add("🇳🇿" + "+64");
    codes.add("🇵🇬" + "+675");
    codes.add("🇫🇲" + "+691");

    return toArray();
  }

  /**
   * One entry, for the jp, jp2 and world-jp keys.
   */
  private static String[] getJapanCodes()
  {
    codes.clear();

    codes.add("🇯🇵" + "+81");

    return toArray();
  }

  /**
   * Three entries, for "tw" and "world-tw".
   */
  private static String[] getTaiwanCodes()
  {
    codes.clear();

    codes.add("🇹🇼" + "886");
    codes.add("🇭🇰" + "852");
    codes.add("🇲🇴" + "853");

    return toArray();
  }

  /**
   * One entry, for "kr" and "world-kr".
   */
  private static String[] getKoreaCodes() {
    codes.clear();

    codes.add("🇰🇷" + "82");

    return toArray();
  }




  /**
   * Copies the shared list into a new array sized to it, so the caller's array is unaffected when
   * the next builder call clears and refills the list. Every builder adds at least one entry
   * before calling this.
   */
  private static String[] toArray() {
    return (String[])codes.toArray(new String[codes.size()]);
  }
}
