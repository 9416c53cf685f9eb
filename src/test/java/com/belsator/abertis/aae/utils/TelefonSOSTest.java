/*
 * Checks how TelefonSOS picks an SOS phone: by road and kilometre point (pk), or from a phone the
 * server sent, and 112 as both number and name when nothing matches.
 */
package com.belsator.abertis.aae.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TelefonSOSTest {

    @Test
    public void byRoadAndPk() {
        TelefonSOS.Telefon t = TelefonSOS.getTelf("AP-7", 110);
        assertEquals("112", t.telf);
        assertEquals("SOS AP-7", t.name);
        // pk 100 and pk 110 both give the AP-7 entry, while pk 121 below does not.
        assertEquals("SOS AP-7", TelefonSOS.getTelf("AP-7", 100).name);
    }

    @Test
    public void unknownRoadOrPkOrNoRoadGiveTheGeneralNumber() {
        for (TelefonSOS.Telefon t : new TelefonSOS.Telefon[]{TelefonSOS.getTelf("AP-7", 121),
                TelefonSOS.getTelf("C-35", 110), TelefonSOS.getTelf(null, -1)}) {
            assertEquals("112", t.telf);
            assertEquals("112", t.name);
        }
    }

    @Test
    public void serverPhoneOrGeneralNumberWhenBlank() {
        assertEquals("900100200", TelefonSOS.getTelf("900100200").telf);
        // A blank string counts as no phone, the same as null.
        assertEquals("112", TelefonSOS.getTelf(" ").telf);
        assertEquals("112", TelefonSOS.getTelf(null).telf);
    }
}
