/*
 * Checks a Request's retry bookkeeping against an inline queue that records each last flag it
 * receives.
 */
package ru.yandex.yandexmapkit.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RequestTest {

    @Test
    public void countsAttemptsAndTellsTheQueueOfTheLast() {
        final List<Boolean> lastFlags = new ArrayList<Boolean>();
        Request request = new Request(7, "http://host.test", new RequestQueue() {
            public Request getRequest(int id) {
                return null;
            }

            // The queue returns the flag itself, so each finishAttempt result matches it: false
            // for attempts 1 to 3 and true for the fourth.
            public boolean retryRequest(Request r, boolean last) {
                lastFlags.add(last);
                return last;
            }

            public void cancelRequest(int id) {
            }
        });

        assertFalse(request.finishAttempt());
        assertFalse(request.finishAttempt());
        assertFalse(request.finishAttempt());
        assertTrue(request.finishAttempt());
        // The limit is four attempts, and the default timeout is 5000 ms.
        assertEquals(4, request.getAttempts());
        assertEquals("[false, false, false, true]", lastFlags.toString());
        assertEquals(5000L, request.getTimeout());
    }
}
