/*
 * Registers commands with UnityBridge by name and records the names so they can be unregistered
 * together. registerAnnotated turns each public instance method carrying OnCall into an anonymous
 * Command. It picks one Parser per parameter type once, at registration. At call time it parses
 * the string parameters into arguments and invokes the method reflectively on the plugin. An
 * unsupported parameter type stops the loop with IllegalStateException, after the methods handled
 * before it were already registered.
 */
package com.zenletia.lib.safecall;

import android.text.TextUtils;

import unity.bridge.UnityBridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public class CommandRegistry {
    /**
     * Names passed to register on this instance, one entry per distinct name; read by
     * unregisterAll.
     */
    private final HashSet<String> registeredNames = new HashSet<>();

    CommandRegistry() {
    }

    /**
     * Registering the same name twice leaves a single entry in registeredNames.
     */
    public void register(Command command) {
        UnityBridge.register(command.getName(), command);
        registeredNames.add(command.getName());
    }

    public void registerAnnotated(Object plugin) {
        // getMethods also returns public methods inherited from superclasses, so annotated
        // inherited methods are registered too.
        for (Method method : plugin.getClass().getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())) {
                OnCall onCall = method.getAnnotation(OnCall.class);
                if (onCall != null) {
                    // The command name is the annotation value, or the Java method name when that
                    // value is empty.
                    String name = onCall.value();
                    if (TextUtils.isEmpty(name)) {
                        name = method.getName();
                    }
                    final Class<?>[] paramTypes = method.getParameterTypes();
                    final Parser[] parsers = new Parser[paramTypes.length];
                    // 首个 Command 参数不占用调用参数
                    int firstIndex = 0;
                    // Only an exact Command type matches, not a subclass; CommandParser then fills
                    // that slot with the running Command, and every later parameter reads from
                    // params one index earlier.
                    if (paramTypes.length > 0 && Objects.equals(paramTypes[0], Command.class)) {
                        parsers[0] = new CommandParser();
                        firstIndex = 1;
                    }
                    int i = firstIndex;
                    while (i < paramTypes.length) {
                        Class<?> param = paramTypes[i];
                        // Primitive types get non-optional parsers that reject empty input, boxed
                        // types get optional ones that yield null; e.g. a method (Command, int,
                        // Boolean) gets CommandParser, IntParser(false), BooleanParser(true).
                        if (Objects.equals(String.class, param)) {
                            parsers[i] = new StringParser();
                        } else if (Objects.equals(Boolean.TYPE, param)) {
                            parsers[i] = new BooleanParser(false);
                        } else if (Objects.equals(Boolean.class, param)) {
                            parsers[i] = new BooleanParser(true);
                        } else if (Objects.equals(Integer.TYPE, param)) {
                            parsers[i] = new IntParser(false);
                        } else if (Objects.equals(Integer.class, param)) {
                            parsers[i] = new IntParser(true);
                        } else if (Objects.equals(Long.TYPE, param)) {
                            parsers[i] = new LongParser(false);
                        } else if (Objects.equals(Long.class, param)) {
                            parsers[i] = new LongParser(true);
                        } else if (Objects.equals(Float.TYPE, param)) {
                            parsers[i] = new FloatParser(false);
                        } else if (Objects.equals(Float.class, param)) {
                            parsers[i] = new FloatParser(true);
                        } else if (Objects.equals(Double.TYPE, param)) {
                            parsers[i] = new DoubleParser(false);
                        } else if (Objects.equals(Double.class, param)) {
                            parsers[i] = new DoubleParser(true);
                        } else {
                            throw new IllegalStateException("Unsupported param type: " + param);
                        }
                        i++;
                    }
                    // Final copy so the anonymous Command can capture the offset.
                    final int paramOffset = firstIndex;
                    register(new Command(name) {
                        @Override
                        protected Object execute(String[] params) {
                            try {
                                if (paramTypes.length > 0) {
                                    Object[] args = new Object[paramTypes.length];
                                    // Argument i comes from params[i - paramOffset]; e.g. with a
                                    // leading Command and params {"3"}, args become {this, 3}. A
                                    // missing index gives the parser null, which throws for
                                    // primitives and passes null for boxed types and String;
                                    // params beyond the last parser are ignored.
                                    for (int i = 0; i < parsers.length; i++) {
                                        int sourceIndex = i - paramOffset;
                                        // this is the anonymous Command, so a leading Command
                                        // parameter receives the command being run and can reply
                                        // through it.
                                        args[i] = parsers[i].parse(this, (sourceIndex < 0 || sourceIndex >= params.length) ? null : params[sourceIndex]);
                                    }
                                    return method.invoke(plugin, args);
                                }
                                return method.invoke(plugin);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Covers only names registered through this instance.
     */
    public void unregisterAll() {
        Iterator<String> it = registeredNames.iterator();
        while (it.hasNext()) {
            UnityBridge.unregister(it.next());
        }
    }
}
