// Stand-in for the host platform's metadata cache: reads the entities and forms of src/main/resources/metadata.txt
// (format in the README) once; an unknown entity throws. A second block of the same entity adds fields.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;

public class EntityMetadataCache {
    private static Map<String, MainEntityType> entities;
    private static Map<String, FormMetadata> forms;

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = entities().get(number);
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity " + number);
        }
        return type;
    }

    /** True when metadata.txt has that entity. */
    public static boolean exists(String number) {
        return entities().containsKey(number);
    }

    /** The form of that number, or null. */
    public static FormMetadata getForm(String number) {
        entities();
        return forms.get(number);
    }

    private static synchronized Map<String, MainEntityType> entities() {
        if (entities == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream in = (loader != null ? loader : EntityMetadataCache.class.getClassLoader()).getResourceAsStream("metadata.txt")) {
                parse(in == null ? new ArrayList<>() : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().toList());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return entities;
    }

    @SuppressWarnings("unchecked")
    private static void parse(List<String> lines) {
        Map<String, MainEntityType> types = new HashMap<>();
        Map<String, String> shared = new HashMap<>();
        forms = new HashMap<>();
        List<Object> stack = new ArrayList<>();
        for (String line : lines) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            int level = (line.length() - line.stripLeading().length()) / 2;
            List<String> words = new ArrayList<>(Arrays.asList(text.split("\\s+")));
            while (stack.size() > level) {
                stack.remove(stack.size() - 1);
            }
            if (level == 0 && "entity".equals(words.get(0))) {
                MainEntityType type = types.computeIfAbsent(words.get(1), MainEntityType::new);
                if (words.size() > 3 && "=".equals(words.get(2))) {
                    shared.put(type.getName(), words.get(3));
                }
                for (String word : words) {
                    if (word.startsWith("publishapps=")) {
                        type.publishApps = "[\"" + word.substring(12).replace("|", "\",\"") + "\"]";
                    }
                }
                stack.add(type);
            } else if (level == 0 && "form".equals(words.get(0))) {
                FormMetadata form = new FormMetadata(words.get(1));
                forms.put(words.get(1), form);
                stack.add(form.getItems());
            } else if (stack.get(level - 1) instanceof List) {
                ControlAp<?> control = words.size() > 1 && "tab".equals(words.get(1)) ? new TabAp(words.get(0)) : new ControlAp<>(words.get(0));
                ((List<ControlAp<?>>) stack.get(level - 1)).add(control);
                stack.add(control instanceof TabAp ? ((TabAp) control).getItems() : null);
            } else {
                DynamicObjectType owner = (DynamicObjectType) stack.get(level - 1);
                String kind = words.get(1);
                Property property = owner.addProperty(words.get(0), kind, "ref".equals(kind) ? words.get(2) : null);
                for (String word : words) {
                    if (word.startsWith("default=")) {
                        property.defaultValue = word.substring(8);
                    } else if (word.startsWith("items=")) {
                        for (String item : word.substring(6).split("\\|")) {
                            int colon = item.indexOf(':');
                            property.items.put(colon < 0 ? item : item.substring(0, colon), colon < 0 ? item : item.substring(colon + 1));
                        }
                    }
                }
                if ("entry".equals(kind)) {
                    property.entryType = new DynamicObjectType(words.get(0));
                    property.entryType.addProperty("id", "long", null);
                    property.entryType.addProperty("seq", "int", null);
                }
                stack.add(property.entryType);
            }
        }
        shared.forEach((name, base) -> {
            MainEntityType type = types.get(name);
            MainEntityType baseType = types.get(base);
            if (baseType == null) {
                throw new IllegalArgumentException("Unknown entity " + base + " shared by " + name);
            }
            type.table = baseType.table;
            type.copyProperties(baseType);
        });
        entities = types;
    }
}
