// Stand-in for note-common's plug-in registry: the plug-in classes and keywords of each bank version, a plug-in
// chosen by its match(request) or by its class name, and a cache of keywords.
package kd.ebg.note.common.framework.frame;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class BankBundleManager {
    private static final BankBundleManager INSTANCE = new BankBundleManager();
    private final Map<String, List<Class<?>>> implClasses = new ConcurrentHashMap<>();
    private final Map<String, List<String>> bankKeyWords = new ConcurrentHashMap<>();
    private final Map<String, List<String>> keyWordsCache = new ConcurrentHashMap<>();

    public static BankBundleManager getInstance() {
        return INSTANCE;
    }

    public void register(String bankVersionID, List<String> keyWords, Class<?>... classes) {
        implClasses.put(bankVersionID, Arrays.asList(classes));
        bankKeyWords.put(bankVersionID, keyWords);
    }

    public <T> T getImpl(String bankVersionID, Class<T> type, Object request) {
        for (Class<?> c : implClasses.getOrDefault(bankVersionID, Collections.emptyList())) {
            if (type.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                T impl = type.cast(newInstance(c));
                if (matches(impl, request)) {
                    return impl;
                }
            }
        }
        throw EBExceiptionUtil.serviceException(bankVersionID + " has no " + type.getSimpleName() + " plug-in for the request");
    }

    public <T> T getImplByClassName(String bankVersionID, Class<T> type, String className) {
        return implClasses.getOrDefault(bankVersionID, Collections.emptyList()).stream()
                .filter(c -> c.getName().equals(className) && type.isAssignableFrom(c))
                .findFirst().map(c -> type.cast(newInstance(c)))
                .orElseThrow(() -> EBExceiptionUtil.serviceException(bankVersionID + " has no plug-in " + className));
    }

    public List<String> getKeyWords(String bankVersionID) {
        return keyWordsCache.get(bankVersionID);
    }

    public void setKeyWords(String bankVersionID, List<String> keyWords) {
        keyWordsCache.put(bankVersionID, keyWords);
    }

    public List<String> getBankKeyWords(String bankVersionID) {
        return bankKeyWords.getOrDefault(bankVersionID, Collections.emptyList());
    }

    private static boolean matches(Object impl, Object request) {
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals("match") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(request)) {
                try {
                    return (Boolean) m.invoke(impl, request);
                } catch (ReflectiveOperationException e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
            }
        }
        return false;
    }

    private static Object newInstance(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
