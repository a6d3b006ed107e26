/*
 * Runs the API client against a local stub card server and against canned answers. Each test gets
 * a new server, and setUp points the static serverUrl at it, so every PocketCardsApi instance
 * talks to that server. The tests cover catalogue parsing into Module objects, card pages into
 * CardData, push registration reaching the server, and a multi-byte character split across two
 * reads. They also check a module entry without one field and the ApiFailureException raised for
 * an unknown module.
 */
package com.dranenix.pocketcards.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import stubserver.CardServer;

@RunWith(RobolectricTestRunner.class)
public class PocketCardsApiTest {

    private CardServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is part of getUrl().
        server = CardServer.start(0);
        PocketCardsApi.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test starts its own server.
        server.stop();
    }

    @Test
    public void readsTheCatalogueAndCardPagesAndRegistersPush() throws Exception {
        List modules = new PocketCardsApi().fetchModules();
        assertEquals(3, modules.size());
        Module words = (Module) modules.get(0);
        assertEquals("Languages", words.categoryName);
        assertEquals("words", words.productId);
        assertEquals(LicenseType.INACTIVE, words.type);
        assertEquals(4, words.demoCount);
        assertTrue(words.hasExtraFlag);

        // Three cards of "words" come back; the card's front text is exposed through getImage, as
        // the split-read test also relies on.
        List page = new PocketCardsApi().fetchModuleCards("words", 2, 3, 0, "device");
        assertEquals(3, page.size());
        assertEquals("manger", ((CardData) page.get(0)).getImage());
        // The "colours" module holds picture cards, which parse with type 2 and the colour name as
        // title.
        CardData picture = (CardData) new PocketCardsApi().fetchModuleCards("colours", 0, 1, 0, "device").get(0);
        assertEquals(2, picture.getType());
        assertEquals("red", picture.getTitle());

        assertTrue(new PocketCardsApi().registerPush("token-1"));
        // The token sent by registerPush is the first one the server has recorded.
        assertEquals("token-1", server.getPushTokens().get(0));
    }

    /** An API that reads the given answer instead of the network's, in reads of at most 4096 bytes. */
    private static PocketCardsApi answering(String body) throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes("UTF-8"));
        // Only open and read are replaced, so everything else in the client runs unchanged on the
        // canned body.
        return new PocketCardsApi() {
            @Override
            public void open(String url) {
            }

            @Override
            public int read(byte[] bytes, int arraySize) {
                // Passes through ByteArrayInputStream's -1 once the body is used up.
                return in.read(bytes, 0, arraySize);
            }
        };
    }

    @Test
    public void keepsACharacterSplitBetweenTwoReads() throws Exception {
        String head = "{\"success\":true,\"data\":[{\"cardId\":1,\"FrontfieldText\":\"";
        // The head plus the filler is 4095 ASCII bytes, so the two UTF-8 bytes of the first é sit
        // at positions 4095 and 4096 and are split between the first 4096-byte read and the next
        // one.
        String text = new String(new char[4095 - head.length()]).replace('\0', 'a') + "\u00e9t\u00e9";
        List page = answering(head + text + "\"}]}").fetchModuleCards("words", 0, 1, 0, "device");
        assertEquals(text, ((CardData) page.get(0)).getImage());
    }

    @Test
    public void readsAModuleWithoutDisplayDirection() throws Exception {
        // The entry lacks the field behind hasExtraFlag, which then comes out false instead of
        // failing the parse.
        List modules = answering("{\"data\":[{\"DescNumber\":\"Languages\",\"ModuleName\":\"Verbs\","
                + "\"Workspaceindex\":\"1\",\"FullModuleId\":\"verbs\",\"SortTypeAlf\":0,\"SortTypeDigit\":0,"
                + "\"SortTypeRand\":0,\"TotalCardsNumber\":6,\"DemoCardsNumber\":4,\"ReversedExam\":0,\"TutorialMode\":0}]}")
                .fetchModules();
        assertFalse(((Module) modules.get(0)).hasExtraFlag);
    }

    @Test
    public void refusesAnUnknownModule() throws Exception {
        try {
            new PocketCardsApi().fetchModuleCards("nothing", 0, 5, 0, "device");
            // Reached only if no exception was thrown, and so fails the test.
            fail();
        } catch (ApiFailureException expected) {
        }
    }
}
