package ru.yandex.yandexmapkit.client;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import unnamed.ConfigParser;

public class UserAgentTest {

    @After
    public void forgetConfig() {
        UserAgent.config = null;
        System.clearProperty("mapkit.host");
    }

    @Test
    public void choosesTheConfiguredHostThenTheDefaultOnes() {
        System.setProperty("mapkit.host", "http://localhost:9");
        assertEquals("http://localhost:9", UserAgent.getHostByIndex(2));

        ConfigParser config = new ConfigParser();
        config.stringValues.put("search", "http://search.test");
        config.stringValues.put("default", "http://default.test");
        config.stringValues.put("tiles", "none");
        UserAgent.setConfig(config);
        assertEquals("http://search.test", UserAgent.getHostByIndex(2));
        assertEquals("http://default.test", UserAgent.getHostByIndex(1));
    }

    @Test
    public void beforeTheConfigARequestTheQueueHasNoneForIsAnsweredAsFailed() {
        UserAgent.configState = 0;
        final List<Request> answers = new ArrayList<Request>();
        new UserAgent(null, "test-api-key").sendRequest(new RequestQueue() {
            public Request getRequest(int id) {
                return null;
            }

            public boolean retryRequest(Request r, boolean force) {
                answers.add(r);
                return true;
            }

            public void cancelRequest(int id) {
            }
        }, 1);

        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getResponseCode());
    }

    @Test
    public void buildsAMultipartBody() throws Exception {
        byte[] body = UserAgent.buildMultipart(new String[] { "text", "file" }, new String[] { "", "image/png" },
                new byte[][] { "hi".getBytes(), { 1 } });

        assertEquals("--edge_here\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nhi\r\n"
                + "--edge_here\r\nContent-Disposition: form-data; name=\"file\"\r\nContent-Type: image/png\r\n\r\n\u0001\r\n"
                + "--edge_here--\r\n", new String(body, "ISO-8859-1"));
    }
}
