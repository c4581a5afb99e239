/*
 * Dispatches URLs of one custom scheme to registered modules by reflection. The host names the
 * module, the first path segment names a public method taking a Map, and the query supplies that
 * map's name-to-value pairs. The method's Boolean result becomes handleURL's result; any other
 * result, or any failure, gives false. A module with a null URL name is stored under the root key,
 * which also serves as the fallback module.
 */
package at.solvonex.mobile.csslib.webbridge;

import android.net.Uri;
import android.text.TextUtils;

import at.solvonex.mobile.csslib.helper.UriHelper;
import at.solvonex.mobile.csslib.log.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebBridge {

    private static final String ROOT_KEY = "ROOT_MODULE";

    private String scheme;
    private Map<String, IWebBridgeModule> modules;

    public WebBridge(String scheme) {
        this.scheme = scheme;
        this.modules = new HashMap<>();
    }

    public boolean handleURL(String url) {
        boolean handled = false;
        Uri uri = parseUrl(url);
        if (checkScheme(uri)) {
            IWebBridgeModule module = parseModule(uri);
            String function = parseFunction(uri);
            Map<String, String> parameters = parseParameters(uri);
            handled = invokeMethod(module, function, parameters);
        }
        return handled;
    }

    private Uri parseUrl(String url) {
        // Make the url hierarchical so that host and path segments can be parsed
        String normalizedUrl = url.replaceFirst(":", "://");
        Uri uri = Uri.parse(normalizedUrl);
        if(uri == null) {
            Log.w(this, "Unable to parse url: " + normalizedUrl);
        }
        return uri;
    }

    private boolean checkScheme(Uri uri) {
        boolean valid = false;
        // TextUtils.equals accepts null on either side, and the comparison is exact and
        // case-sensitive.
        if (uri != null && TextUtils.equals(uri.getScheme(), scheme)) {
            valid = true;
        }
        return valid;
    }

    private Map<String, String> parseParameters(Uri uri) {
        Map<String,String> parameters = new HashMap<>();
        if(uri != null) {
            Set<String> parameterNames = UriHelper.getQueryParameterNames(uri);
            for(String parameterName : parameterNames) {
                // For a repeated name, only the first value is kept.
                parameters.put(parameterName, uri.getQueryParameter(parameterName));
            }
        }
        return parameters;
    }

    private IWebBridgeModule parseModule(Uri uri) {
        IWebBridgeModule module = null;
        if(uri != null) {
            String moduleName = uri.getHost();
            String key = ROOT_KEY;
            // An absent or unregistered host falls back to the root module, which is null if none
            // was added.
            if(moduleName != null && modules.containsKey(moduleName)) {
                key = moduleName;
            }
            module = modules.get(key);
        }
        return module;
    }

    private String parseFunction(Uri uri) {
        String function = null;
        if(uri != null && uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            function = uri.getPathSegments().get(0);
        }
        return function;
    }

    private boolean invokeMethod(IWebBridgeModule module, String function, Map<String, String> parameters) {
        boolean handled = false;
        try {
            // A null module or function makes this throw; the catch then logs the error and the
            // method returns false.
            Method method = module.getClass().getMethod(function, Map.class);
            Object returnValue = method.invoke(module, parameters);
            if(returnValue instanceof  Boolean) {
                handled = (boolean) returnValue;
            } else {
                Log.w(this, "Return value of invoked method on module must be of type boolean!");
            }
        } catch (Exception ex) {
            Log.w(this, "Could not invoke method on module.", ex);
        }
        return handled;
    }

    public void addModule(IWebBridgeModule module) {
        String key = module.getModuleURLName();
        if(key == null) {
            key = ROOT_KEY;
        }
        // A later module with the same key replaces the earlier one.
        modules.put(key, module);
    }
}
