/*
 * Calls named services on a remote JSON-over-HTTP API, opening a fresh session for each call. call
 * logs in with either a password or an md5 hash, depending on whether md5 is set. It then posts
 * the body to the service with the session id as a cookie, checks the reply status, and logs out
 * in a finally block once login has succeeded. Each step builds its own OkHttpClient and prints
 * its elapsed time to stdout. checkResultStatus and getElement are static helpers for reading
 * replies.
 */
package utilitarios;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SJsonServiceInvoker {

    private String domain;
    private String user;
    private String pass;
    /**
     * Defaults to empty, so the three-argument constructor leads call to doLogin, while the
     * varargs constructor fills it and switches call to doLoginMd5.
     */
    private String md5 = "";
    private boolean debug;
    private boolean silentMode;
    boolean modoDebug = true;
    final String IP_SERVIDOR = "http://192.168.17.30:";
    final String PORTA_SERVIDOR = "8180";

    public SJsonServiceInvoker(String domain, String user, String pass) {
        this.domain = domain;
        this.user = user;
        this.pass = pass;
    }

    /**
     * Expects at least two strings, user then hash; with fewer, indexing throws
     * ArrayIndexOutOfBoundsException, and any extra strings are ignored. pass stays null here.
     */
    public SJsonServiceInvoker(String domain, String... userInfoMd5) {
        this.domain = domain;
        this.user = userInfoMd5[0];
        this.md5 = userInfoMd5[1];
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public void setDebugMode() {
        this.debug = false;
    }

    public JSONObject call(String serviceName, String module, String body) throws Exception {
        long begin = System.currentTimeMillis();
        // Frame 0 of a fresh Throwable is the current method, so method holds "call" for the
        // timing line.
        String method = new Throwable().getStackTrace()[0].getMethodName();
        String jSessionId;
        // A null or empty md5 falls back to the password login.
        if (md5 != null && !md5.equals("")) {
            jSessionId = doLoginMd5();
        } else {
            jSessionId = doLogin();
        }
        JSONObject response;
        try {
            response = callService(serviceName, module, body, jSessionId);
            checkResultStatus(response);
        } finally {
            // Logout runs even when the service call or status check throws, so the session is
            // closed. An exception thrown by doLogout replaces the one already in flight.
            doLogout(jSessionId);
        }

        //log 
        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        //log 
        return response;
    }

    private String doLogin() throws Exception {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        JSONObject nomeUsu = new JSONObject();
        JSONObject interno = new JSONObject();
        JSONObject keepConnected = new JSONObject();
        JSONObject requestBody = new JSONObject();
        JSONObject json = new JSONObject();

        // Each login field is wrapped as an object whose "$" key holds the value, the shape the
        // login service reads.
        nomeUsu.put("$", user);
        interno.put("$", pass);
        keepConnected.put("$", "S");

        requestBody.put("NOMUSU", nomeUsu);
        requestBody.put("INTERNO", interno);
        requestBody.put("KEEPCONNECTED", keepConnected);

        json.put("serviceName", "MobileLoginSP.login");
        json.put("requestBody", requestBody);

        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, json.toString());

        //n alterar
        Request request = new Request.Builder()
                .url(domain + "/mge/service.sbr?serviceName=MobileLoginSP.login&outputType=json")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();

        ResponseBody responseBody = response.body();
        // string() reads and consumes the body, so it can be read only once.
        JSONObject jsonRetorno = new JSONObject(responseBody.string());

        //log 
        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        //log 

        checkResultStatus(jsonRetorno);
        // The session id sits at responseBody.jsessionid.$; if any level is missing, getJSONObject
        // or getString throws JSONException.
        return jsonRetorno.getJSONObject("responseBody").getJSONObject("jsessionid").getString("$");
    }

    /**
     * Unlike doLogin, this sends the hash under INTERNO2 and does not call checkResultStatus. A
     * rejected login shows up only when the jsessionid path is absent, as a JSONException.
     */
    private String doLoginMd5() throws Exception {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        JSONObject nomeUsu = new JSONObject();
        JSONObject interno = new JSONObject();
        JSONObject keepConnected = new JSONObject();
        JSONObject requestBody = new JSONObject();
        JSONObject json = new JSONObject();

        nomeUsu.put("$", user);
        interno.put("$", md5);
        keepConnected.put("$", "S");

        requestBody.put("NOMUSU", nomeUsu);
        requestBody.put("INTERNO2", interno);
        requestBody.put("KEEPCONNECTED", keepConnected);

        json.put("serviceName", "MobileLoginSP.login");
        json.put("requestBody", requestBody);

        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, json.toString());

        //n alterar
        Request request = new Request.Builder()
                .url(domain + "/mge/service.sbr?serviceName=MobileLoginSP.login&outputType=json")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        JSONObject jsonRetorno = new JSONObject(responseBody.string());

        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        return jsonRetorno.getJSONObject("responseBody").getJSONObject("jsessionid").getString("$");
    }

    public JSONObject callService(String serviceName, String module, String jsonBody, String jSessionId) throws Exception {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, jsonBody);

        Request request = new Request.Builder()
                .url(domain + "/" + module + "/service.sbr?serviceName=" + serviceName + "&outputType=json")
                .post(body)
                .addHeader("cookie", "JSESSIONID=" + jSessionId + ".master")
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();
        // A non-2xx HTTP reply throws with its code and message before the body is parsed.
        if (!response.isSuccessful()) {
            throw new Exception("ERROR " + response.code() + ":" + response.message());
        }

        JSONObject jsonResponse = new JSONObject(response.body().string());
        checkResultStatus(jsonResponse);

        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        return jsonResponse;
    }

    /**
     * The session is passed as the mgeSession query parameter rather than as a cookie. The reply
     * is printed but its status is not checked.
     */
    private void doLogout(String jSessionId) throws Exception {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("serviceName", "MobileLoginSP.logout");
        jsonBody.put("status", "1");
        jsonBody.put("pendingPrinting", "false");

        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, jsonBody.toString());

        //n alterar
        Request request = new Request.Builder()
                .url(domain + "/mge/service.sbr?serviceName=MobileLoginSP.logout&outputType=json&mgeSession=" + jSessionId)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = client.newCall(request).execute();
        System.out.println(response.body().string());
        //log 
        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        //log 
    }

    /**
     * Only a status equal to "0" throws; a reply with no status key, or with any other value,
     * passes.
     */
    public static void checkResultStatus(JSONObject response) throws Exception {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        if (response.has("status")) {
            if ("0".equals(response.getString("status"))) {
                throw new Exception(response.getString("statusMessage"));
            } else {
                System.out.println("OK!");
            }
        }
        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
    }

    //busca a chave recursivamente nos objetos JSON aninhados
    public static Object getElement(String name, JSONObject jsonObject) {
        long begin = System.currentTimeMillis();
        String method = new Throwable().getStackTrace()[0].getMethodName();
        Object element = null;
        // Keys are scanned in the JSONObject's own iteration order, and a direct match at this
        // level overwrites element. For {"a":{"x":1},"x":2}, a search for "x" returns 2 in either
        // order: either "a" is visited first and its 1 is overwritten by 2, or "x" is found first
        // and the non-null element stops the descent into "a". The method returns null when the
        // name is absent.
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();) {
            String key = keys.next();
            if (key.equals(name)) {
                System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
                element = jsonObject.get(key);
            } else if (element == null && "JSONObject".equals(jsonObject.get(key).getClass().getSimpleName())) {
                if (key.equals(name)) {
                    return jsonObject.get(key);
                } else {
                    element = getElement(name, jsonObject.getJSONObject(key));
                }
            }
        }
        System.out.println("Tempo de execução '" + method + "': " + (System.currentTimeMillis() - begin));
        return element;
    }

}
