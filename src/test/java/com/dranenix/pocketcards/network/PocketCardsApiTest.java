package com.dranenix.pocketcards.network;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

import stubserver.CardServer;

@RunWith(RobolectricTestRunner.class)
public class PocketCardsApiTest {

    private CardServer server;

    @Before
    public void setUp() throws Exception {
        server = CardServer.start(0);
        PocketCardsApi.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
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

        List page = new PocketCardsApi().fetchModuleCards("words", 2, 3, 0, "device");
        assertEquals(3, page.size());
        assertEquals("manger", ((CardData) page.get(0)).getImage());
        CardData picture = (CardData) new PocketCardsApi().fetchModuleCards("colours", 0, 1, 0, "device").get(0);
        assertEquals(2, picture.getType());
        assertEquals("red", picture.getTitle());

        assertTrue(new PocketCardsApi().registerPush("token-1"));
        assertEquals("token-1", server.getPushTokens().get(0));
    }

    @Test
    public void refusesAnUnknownModule() throws Exception {
        try {
            new PocketCardsApi().fetchModuleCards("nothing", 0, 5, 0, "device");
            fail();
        } catch (ApiFailureException expected) {
        }
    }
}
