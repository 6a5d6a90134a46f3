/*
 * Runs a full HMAC signing round in one process. Random key parts are written at the paths the
 * secure root key format names, then loaded as the root key. That root key backs an HA work key
 * for one app id, which signs a POST request on the client side and then verifies it on the server
 * side. The app id and the timestamp travel in the shared parameter map, from which the signature
 * is also printed.
 */
import com.huawei.dap.auth.rest.auth.AuthConst;
import com.huawei.dap.auth.rest.auth.impl.AppAuthKeysFactory;
import com.huawei.dap.auth.rest.auth.impl.HmacSha256AuthAlgo;
import com.huawei.dap.auth.rest.context.RestContext;
import com.huawei.dap.auth.rest.request.AuthRequestImpl;
import com.huawei.dap.auth.security.workkey.KeyGenerator;
import com.huawei.dap.auth.security.workkey.RootKeyFileBuilder;
import com.huawei.dap.auth.security.workkey.RootKeyFileFormat;
import com.huawei.dap.auth.security.workkey.RootKeyMgr;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;
import com.huawei.dap.auth.security.workkey.WorkKeyType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Makes root key files and an HA work key, signs a request as a client and checks it as a server.
 */
public class HmacExample {
    public static void main(String[] args) throws Exception {
        Path rootKeyDir = Files.createTempDirectory("rootkey");
        RootKeyFileFormat format = RootKeyFileBuilder.SECURE_FORMAT;
        for (String name : new String[] {format.getC1(), format.getC2(), format.getSalt(), format.getMacSalt()}) {
            // The name is joined to the directory by string concatenation, not resolve, so each
            // format name is appended straight to the directory path; createDirectories then makes
            // any folders it contains.
            Path file = Path.of(rootKeyDir + name);
            Files.createDirectories(file.getParent());
            // Each key part file holds four generated keys joined as one string.
            Files.writeString(file, KeyGenerator.generate() + KeyGenerator.generate() + KeyGenerator.generate()
                    + KeyGenerator.generate());
        }
        RootKeyMgr rootKeyMgr = new RootKeyMgr();
        // load reads the folder these files were just written to, so the loop above must run
        // first.
        rootKeyMgr.load(rootKeyDir.toString());

        WorkKeyMgr workKeyMgr = new WorkKeyMgr(rootKeyMgr);
        workKeyMgr.createWorkKey(WorkKeyType.HA, "demo-app", "key of the demo app");
        // updateKey runs after createWorkKey for the same app id, so it acts on the key just
        // created.
        workKeyMgr.updateKey("demo-app", KeyGenerator.generate());

        HmacSha256AuthAlgo algo = new HmacSha256AuthAlgo(new AppAuthKeysFactory(workKeyMgr),
                LoggerFactory.getLogger(HmacExample.class));
        Map<String, String> authParams = new HashMap<>();
        authParams.put(AuthConst.AUTH_PARAM_APPID, "demo-app");
        // The timestamp is read back from the map, so the request and the parameters carry the
        // same value.
        authParams.put(AuthConst.AUTH_PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        AuthRequestImpl request = new AuthRequestImpl("POST", "/v1/orders", "demo-app", "{\"id\":1}",
                authParams.get(AuthConst.AUTH_PARAM_TIMESTAMP), authParams);

        algo.handleClient(request, "demo-app");
        System.out.println("signature: " + authParams.get(AuthConst.AUTH_PARAM_SIGNATURE));
        // The server check uses the same request object that the client step signed.
        // RestContext.getCurrent() then reports which key version the check used.
        algo.handleServer(request);
        System.out.println("checked with the " + RestContext.getCurrent().getAuthKeyVersion() + " key");
    }
}
