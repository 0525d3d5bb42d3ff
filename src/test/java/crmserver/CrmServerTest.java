package crmserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The stand-in server's own rules that the screens rest on: the session-bound SMS code and recent contacts. */
public class CrmServerTest {

    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = CrmServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsCodeCountsOnlyInTheSessionThatAskedForIt() throws Exception {
        CookieManager phone = new CookieManager(), other = new CookieManager();
        assertEquals(1, post(phone, "GetVerifyCode", "mobile", "13800001111").getIntValue("status"));
        String code = server.codes.get("13800001111");

        assertEquals(0, post(other, "WriteCode", "code", code).getIntValue("status"));
        assertEquals(0, post(phone, "Register", "mobile", "13800001111", "password", "abcdef").getIntValue("status"));
        assertEquals(0, post(phone, "WriteCode", "code", code.equals("000000") ? "111111" : "000000").getIntValue("status"));
        assertEquals(1, post(phone, "WriteCode", "code", code).getIntValue("status"));
        JSONObject reg = post(phone, "Register", "mobile", "13800001111", "password", "abcdef");
        assertEquals(1, reg.getIntValue("status"));
        assertEquals(reg.getString("uuid"), server.userByMobile("13800001111").uuid);

        assertEquals(0, post(other, "GetVerifyCode", "mobile", "13800001111").getIntValue("status"));
        assertEquals(1, post(other, "GetVerifyCode", "mobile", "13800001111", "num", "1").getIntValue("status"));
        assertEquals(0, post(other, "GetVerifyCode", "mobile", "13800002222", "num", "1").getIntValue("status"));
    }

    @Test
    public void contactsListsAreTheSentCallsNewestFirst() throws Exception {
        CookieManager phone = new CookieManager();
        String uuid = server.addUser("13800001111", "abcdef").uuid;
        CrmServer.Customer zhang = server.addCustomer(uuid, "张三", "13912345678");
        zhang.tag_id = "2";
        server.addFollowUp(zhang.cu_id, "谈了价格", 150);
        post(phone, "SendContact", "uuid", uuid, "list", "[{\"name\":\"李四\",\"mobile\":\"136 1234 5678\"}]");
        String[][] sent = {{"13912345678", "100"}, {"13612345678", "300"}, {"13912345678", "200"}, {"13012345678", "50"}};
        for (String[] call : sent)
            assertEquals(1, post(phone, "SendCallRecords", "uuid", uuid, "mobile", call[0], "time", call[1], "status", "2").getIntValue("status"));

        JSONArray list = post(phone, "ContactsLists", "uuid", uuid, "page", "1").getJSONArray("list");
        assertEquals(3, list.size());
        JSONObject li = list.getJSONObject(0), customer = list.getJSONObject(1), unknown = list.getJSONObject(2);
        assertEquals("李四 300 0 四川", li.getString("name") + " " + li.getString("last_time") + " " + li.getString("type") + " " + li.getString("province"));
        assertEquals("张三 200 1 " + zhang.cu_id + " 潜 150 谈了价格", customer.getString("name") + " " + customer.getString("last_time") + " "
                + customer.getString("type") + " " + customer.getString("cu_id") + " " + customer.getString("key_word") + " "
                + customer.getString("follow_time") + " " + customer.getString("content"));
        assertEquals("13012345678 0 北京", unknown.getString("name") + " " + unknown.getString("type") + " " + unknown.getString("province"));
        assertEquals(0, post(phone, "ContactsLists", "uuid", "nobody", "page", "1").getIntValue("status"));
    }

    private JSONObject post(CookieManager cookies, String name, String... params) throws Exception {
        URI uri = URI.create("http://203.0.113.10/crm2/index.php/Home/Index/" + name);
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString())
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        for (Map.Entry<String, List<String>> h : cookies.get(uri, Collections.emptyMap()).entrySet())
            for (String v : h.getValue()) c.addRequestProperty(h.getKey(), v);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        cookies.put(uri, c.getHeaderFields());
        JSONObject reply = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        assertNotNull(reply);
        return reply;
    }
}
