package talnorio;

import java.lang.reflect.Proxy;
import java.util.function.BiFunction;

/** Test helper: a proxy of an interface that answers each call from the method's name and arguments. */
final class Fake {
    static <T> T of(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(Fake.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answer.apply(method.getName(), args)));
    }
}
