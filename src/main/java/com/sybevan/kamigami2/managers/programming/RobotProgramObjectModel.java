/*
 * Holds one object node of a robot program as read from JSON and turns it into a live program
 * object. Jackson calls the public setters for id, templateId, objects and _class, and routes
 * every other key through put, which stores it in a free-form property map. Setting id also
 * registers the model as a global of the current RobotProgram. init then normalizes the nested
 * objects list. createProgramObject instantiates the class named by _class, copies each property
 * onto it through reflection, recurses into nested models and appends string ids as
 * RobotProgramReference entries to the program's reference list.
 */
package com.sybevan.kamigami2.managers.programming;

import com.sybevan.kamigami2.managers.game.action.ActionGroup;
import com.sybevan.kamigami2.managers.robot.models.BleLEDColor;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
        setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class RobotProgramObjectModel {

    /**
     * Introspects this model class itself, so get and put can reach its own public accessors by
     * property name before falling back to the property map.
     */
    private static IntrospectionHelper _classHelper = new IntrospectionHelper(RobotProgramObjectModel.class);
    /**
     * Cache of IntrospectionHelper per target class, shared by all instances and filled lazily by
     * createProgramObject, so each class is introspected once.
     */
    private static Map<Class, IntrospectionHelper> _classInfo = new HashMap<Class, IntrospectionHelper>();

    /**
     * Name looked up in RobotProgram's class dictionary to find the Java class to instantiate.
     */
    private String _class;
    private String id;
    private String templateId;
    private Vector objects;

    /**
     * Every key routed through put that has no matching setter on this class lands here;
     * toDictionary later copies it as the property set for the created object.
     */
    private Map<String, Object> _propertyMap = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) throws RobotProgramException {
        this.id = id;

        // Registration happens on every call, so a model can be found by id as soon as its id is
        // read; init relies on this to reuse already-defined objects.
        RobotProgram.getCurrentProgram().setGlobal(this.id, this);
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(String id) {
        this.templateId = id;
    }

    public Vector<RobotProgramObjectModel> getObjects() {
        return objects;
    }

    public void setObjects(Vector<RobotProgramObjectModel> objects) {
        this.objects = objects;
    }

    public String get_class() {
        return _class;
    }

    public void set_class(String _class) {
        this._class = _class;
    }

    public static Map<Class, IntrospectionHelper> getClassInfoMap() {
        return _classInfo;
    }

    @JsonIgnore
    public Class getClassType() {
        // Null when _class is unset; createProgramObject turns that null into a
        // RobotProgramException.
        return (this._class != null) ? RobotProgram.getClassDictionary().get(this._class) : null;
    }

    public Object get(String name) {
        try {
            // The model's own getters win over map entries, so a key like "templateId" reads the
            // field; reflection failures read as null.
            IntrospectionHelper.Getter getter = _classHelper.getter(name);
            return (getter != null) ? getter.get(this) : _propertyMap.get(name);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    @JsonAnySetter
    public void put(String key, Object value) throws RobotProgramException {
        // Generic wrapper values are unwrapped so setters and the map receive the plain value.
        if (value instanceof RobotProgramGenericValue) {
            value = ((RobotProgramGenericValue) value).getValue();
        }

        // put refuses to change id or _class and raises RobotProgramException; only setId and
        // set_class assign them.
        if (key.equals("id") || key.equals("_class")) {
            throw new RobotProgramException(String.format("'%s' is immutable for a DRRobotProgramObjectModel instance.", key));
        }

        IntrospectionHelper.Setter setter = _classHelper.setter(key);
        if (setter != null) {
            try {
                // Reflection exceptions from the setter are swallowed, so the call returns
                // normally even if the value was not applied.
                setter.set(this, value);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } else {
            _propertyMap.put(key, value);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RobotProgramObjectModel))
            return false;

        RobotProgramObjectModel objectModel = (RobotProgramObjectModel) object;
        // Equality covers id, _class, objects and the property map; templateId is not compared.
        return (objectModel.id == null ? this.id == null : objectModel.id.equals(this.id)) &&
                (objectModel._class == null ? this._class == null : objectModel._class.equals(this._class)) &&
                (objectModel.objects == null ? this.objects == null : objectModel.objects.equals(this.objects)) &&
                objectModel._propertyMap.equals(this._propertyMap);
    }

    /**
     * Removes the reserved keys from the property map and, when the nested list held there differs
     * in size from objects, rebuilds objects from it.
     */
    public void init() {
        RobotProgram program = RobotProgram.getCurrentProgram();

        _propertyMap.remove("id");
        _propertyMap.remove("_class");
        _propertyMap.remove("templateId");

        Vector objectList = (Vector) _propertyMap.get("objects");
        _propertyMap.remove("objects");

        // Size is the only test of whether expansion is needed; equal sizes leave objects
        // untouched.
        if (this.objects.size() != objectList.size()) {
        /*
         * Create a copy of the list, with all items expanded to the appropriate types
         * There are two cases that need to be checked: already defined Robot Program objects
         * (e.g., actions previously defined in the AG, or objects defined inline in the containing object),
         * and references to objects defined elsewhere (i.e. simple string id references)
         */
            Vector expandedList = new Vector();
            ObjectMapper mapper = new ObjectMapper();
            for (Object o : objectList) {
                if (o instanceof Map) {
                    Map map = (Map) o;
                    // A map entry whose id is already a global reuses that model, for example an
                    // action defined earlier; otherwise Jackson builds a fresh model from the map,
                    // which in turn runs setId and put.
                    RobotProgramObjectModel newObject = (RobotProgramObjectModel) program.getGlobal((String) map.get("id"));

                    if (newObject == null) {
                        newObject = mapper.convertValue(map, RobotProgramObjectModel.class);
                    }

                    expandedList.add(newObject);
                } else if (o instanceof String) {
                    // Strings stay as id references and become RobotProgramReference entries in
                    // createProgramObject; entries of any other type are dropped.
                    expandedList.add(o);
                }
            }

            this.objects = expandedList;
        }
    }

    /**
     * Entry point for top-level objects; nested models are built by the private overload, with
     * their parent passed as context.
     */
    Object createProgramObject(RobotProgramModel modelRef, RobotProgram programRef) throws RobotProgramException {
        return createProgramObject(modelRef, programRef, null);
    }

    private Object createProgramObject(RobotProgramModel modelRef, RobotProgram programRef, RobotProgramObjectModel context) throws RobotProgramException {
        Class clazz = this.getClassType();

        // The helper is created and cached on first use of a class.
        IntrospectionHelper classHelper = _classInfo.get(clazz);
        if (classHelper == null && clazz != null) {
            classHelper = new IntrospectionHelper(clazz);
            _classInfo.put(clazz, classHelper);
        }

        Object newObject;
        try {
            // Uses the public no-argument constructor; a null class raises NullPointerException
            // here, which is reported like the other instantiation errors.
            newObject = clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new RobotProgramException(String.format("error creating class of type '%s': %s", this._class, e.toString()));
        } catch (InstantiationException e) {
            throw new RobotProgramException(String.format("error creating class of type '%s': %s", this._class, e.toString()));
        } catch (NullPointerException e) {
            throw new RobotProgramException(String.format("error creating class of type '%s': %s", this._class, e.toString()));
        }

        /*
         * Set all instance variables to those supplied in the source structure from the JSON file.
         * Each key-value pair is the name of a property and the corresponding value for that property.
         * This requires all classes that will be instantiated in this way to have a public setter
         * for each property.
         */
        if (newObject instanceof VariableScope.Updater) {
            ((VariableScope.Updater) newObject).setVariableScope(programRef.getVariables());
        }

        // Works on a copy holding the properties plus the objects list, so the model itself is not
        // altered while building.
        Map<String, Object> objectMap = this.toDictionary();

        // The model may have a special @parent_<property> string that is used to specify
        // that its value should be substituted with a value from this object's parent
        for (String key : objectMap.keySet()) {
            Object value = objectMap.get(key);

            if (value instanceof String) {
                String str = (String) value;
                // For "@parent_speed" the skipped prefix has length 8 ("parent_".length() + 1), so
                // the substring is "speed" and the value becomes context.get("speed").
                if (str.indexOf("@parent_") == 0) {
                    value = context.get(str.substring("parent_".length() + 1));
                }
            }

            if (key.equals("objects") && value != null) {
                // Each model child is built recursively with this model as its context; each
                // string child gets a null placeholder at its index plus a reference to the new
                // list at that index. For example, ["a", model] gives [null, built] and a
                // reference to "a" at index 0.
                Vector objectCopy = new Vector();
                value = objectCopy;
                int index = 0;
                for (Object o : this.objects) {
                    if (o instanceof RobotProgramObjectModel) {
                        objectCopy.add(((RobotProgramObjectModel) o).createProgramObject(modelRef, programRef, this));
                    }
                    else if (o instanceof String) {
                        RobotProgramReference reference = new RobotProgramReference();
                        reference.setReference((String) o);
                        reference.setReferringObject(value);
                        reference.setReferringProperty(index);
                        programRef.getReferences().add(reference);
                        objectCopy.add(null);
                    }
                    index++;
                }

                // An ActionGroup receives the list through its actions setter instead of objects.
                if (newObject instanceof ActionGroup) {
                    key = "actions";
                }
            } else if (key.equals("color")) {
                // Color strings become a BleLEDColor via parseColorValue.
                value = parseColorValue((String) value);
            } else if (key.endsWith("Ref")) {
                // A key like "targetRef" records a reference to the id in value for property
                // "target" on the new object; continue skips the direct set.
                RobotProgramReference reference = new RobotProgramReference();
                reference.setReference((String) value);
                reference.setReferringProperty(key.substring(0, key.length() - "Ref".length()));
                reference.setReferringObject(newObject);
                reference.setReferringObjectModel(this);
                programRef.getReferences().add(reference);
                continue;
            }

            try {
                // A key with no setter on the target class yields a null setter here, which is
                // reported as a RobotProgramException through the NullPointerException branch.
                classHelper.setter(key).set(newObject, value);
            } catch (IllegalArgumentException e) {
                throw new RobotProgramException(String.format("Could not set property '%s' for object of %s: %s ",
                        key, newObject.getClass(), e.toString()));
            } catch (IllegalAccessException e) {
                throw new RobotProgramException(String.format("Could not set property '%s' for object of %s: %s ",
                        key, newObject.getClass(), e.toString()));
            } catch (InvocationTargetException e) {
                throw new RobotProgramException(String.format("Could not set property '%s' for object of %s: %s ",
                        key, newObject.getClass(), e.toString()));
            } catch (NullPointerException e) {
                throw new RobotProgramException(String.format("Could not set property '%s' for object of %s: %s ",
                        key, newObject.getClass(), e.toString()));
            }
        }

        /*
         * Store the object in the program globals using its id
         */
        if (this.id != null) {
            // Registers the built object in the program globals under the model's id.
            programRef.setGlobal(this.id, newObject, true);
        }

        return newObject;
    }

    private Map<String, Object> toDictionary() {
        // Copies the property map without "signalerClass", then adds objects when it is set.
        Map<String, Object> dictionary = new HashMap(_propertyMap);
        dictionary.remove("signalerClass");

        if (this.objects != null) {
            dictionary.put("objects", this.objects);
        }

        return dictionary;
    }

    private BleLEDColor parseColorValue(String value) throws RobotProgramException {
        // Only the "#RRGGBB" form is accepted. For example, "#FF8000" decodes to 0xFF8000, giving
        // red 0xFF, green 0x80 and blue 0x00, each cast to a byte.
        if (value.charAt(0) != '#') {
            throw new RobotProgramException(String.format("unrecognized color format '%s'; must begin with '#'", value));
        } else if (value.length() != 7) {
            throw new RobotProgramException(String.format("unrecognized color format '%s'", value));
        }

        int colorValue = Integer.decode("0x" + value.substring(1));

        return new BleLEDColor((byte) ((colorValue >> 16) & 0xff), (byte) ((colorValue >> 8) & 0xff), (byte) (colorValue & 0xff));
    }
}
