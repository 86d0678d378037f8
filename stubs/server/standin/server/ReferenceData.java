// Stand-in for the app's backend, written from the app's callers, for running and testing the app
// on this machine. This part holds the reference data (finger and template types, countries,
// regions, localities) read from the one data file it ships, reference.json.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The reference lists served under settings/*, and name look-ups by id. */
public final class ReferenceData {

    /** System property naming reference.json, when it is neither on the class path nor found by path. */
    public static final String FILE_PROPERTY = "bioreg.server.reference";
    private static final String RESOURCE = "/standin/server/reference.json";
    private static final String SOURCE_PATH = "stubs/server/standin/server/reference.json";

    private final JSONObject data;

    private ReferenceData(JSONObject data) {
        this.data = data;
    }

    /**
     * Reads reference.json: first as a class-path resource, then from the path in the system
     * property {@value #FILE_PROPERTY}, then from the source tree (relative to the working
     * directory, or to any of its parents).
     */
    public static ReferenceData load() throws IOException {
        String text = null;
        try (InputStream in = ReferenceData.class.getResourceAsStream(RESOURCE)) {
            if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (text == null) {
            File file = findFile();
            if (file == null) throw new IOException("reference.json not found (class path, -D" + FILE_PROPERTY + ", " + SOURCE_PATH + ")");
            text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        }
        try {
            return new ReferenceData(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("reference.json is not valid JSON: " + e.getMessage(), e);
        }
    }

    private static File findFile() {
        String named = System.getProperty(FILE_PROPERTY);
        if (named != null && !named.isBlank()) {
            File f = new File(named);
            return f.isFile() ? f : null;
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, SOURCE_PATH);
            if (f.isFile()) return f;
        }
        return null;
    }

    /** A copy of one list ("fingers", "templates", "countries", "regions", "localities"), or null. */
    public JSONArray list(String name) {
        JSONArray arr = data.optJSONArray(name);
        if (arr == null) return null;
        try {
            return new JSONArray(arr.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entry of a list whose integer "id" is the given one, or null. */
    public JSONObject byId(String name, int id) {
        JSONArray arr = data.optJSONArray(name);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null && o.optInt("id", Integer.MIN_VALUE) == id) return o;
        }
        return null;
    }

    /** Countries whose name, alpha2Code, alpha3Code or demonym equals the value, ignoring case. */
    public JSONArray countries(String value) {
        JSONArray out = new JSONArray();
        JSONArray arr = data.optJSONArray("countries");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            for (String key : new String[] {"name", "alpha2Code", "alpha3Code", "demonym"}) {
                if (value.equalsIgnoreCase(o.optString(key))) {
                    out.put(o);
                    break;
                }
            }
        }
        return out;
    }
}
