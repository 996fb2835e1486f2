// Stand-in for the framework's low-code service: a bank's mapping of an interface and struct id, read from the
// JSON resource codeless/<bankVersionID>/<interfaceCode>-<structId>.json.
package kd.ebg.egf.common.framework.service.codeless;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessService {
    private static final CodeLessService INSTANCE = new CodeLessService();
    private final Map<String, CodeLess> mappings = new ConcurrentHashMap<>();

    public static CodeLessService getInstance() {
        return INSTANCE;
    }

    public CodeLess getCodeLessByBankVersionIDAndInterfaceCode(String bankVersionID, String interfaceCode, String structId) {
        return mappings.computeIfAbsent("codeless/" + bankVersionID + "/" + interfaceCode + "-" + structId + ".json", path -> {
            try (InputStream in = CodeLessService.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw EBExceiptionUtil.serviceException("no low-code mapping " + path);
                }
                return JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8), CodeLess.class);
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        });
    }
}
