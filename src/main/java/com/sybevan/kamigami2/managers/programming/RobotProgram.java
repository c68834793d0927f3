/*
 * Turns a program description, given as JSON or as a parsed RobotProgramModel, into live actions,
 * triggers and signalers, then runs it. init creates each object from its model while a
 * thread-local points at this program, then resolves the recorded references by id, writing them
 * into properties through IntrospectionHelper setters or into vector slots. prepare, which needs
 * init first, hooks each ActionTrigger to the scheduler and to its signaler, registers signalers
 * that listen to robots, and watches the end variable. execute performs the initial action, and
 * the program relays scheduler and trigger events to its own listeners.
 */
package com.sybevan.kamigami2.managers.programming;

import com.sybevan.kamigami2.managers.game.action.Action;
import com.sybevan.kamigami2.managers.game.action.Action.ActionComplete;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler.ActionSchedulerListener;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler.ActionStatus;
import com.sybevan.kamigami2.managers.game.signaler.Signaler;
import com.sybevan.kamigami2.managers.game.signaler.VariableSignaler;
import com.sybevan.kamigami2.managers.game.trigger.ActionTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger.TriggerStatus;
import com.sybevan.kamigami2.managers.game.trigger.Trigger.TriggerStatusListener;
import com.sybevan.kamigami2.managers.programming.RobotProgram.TerminationListener.TerminationState;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners.RobotListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class RobotProgram implements ActionSchedulerListener, TriggerStatusListener {

    /**
     * Name of the variable that holds the end state; the end signaler watches it and isTerminated
     * reads it.
     */
    public static String PROGRAM_TERMINATE = "_end_";

    public interface TerminationListener {
        /**
         * The ordinal order matters, because a numeric end value picks a state by index: 0 is
         * Continue, 1 is failure and 2 is success.
         */
        public enum TerminationState {
            Continue,
            TerminateGameOverFailure,
            TerminateGameOverSuccess;
        }
        public void onTerminate(RobotProgram program, TerminationState state);
    }

    /**
     * Static, so all programs share it; maps short names to classes, and lookupSignaler falls back
     * to it when an id is not a registered object.
     */
    private static Map<String, Class> _classDictionary;

    public static final void initializeClassDictionary(Map<String, String> dictionaryStrings, String prefix) throws ClassNotFoundException {
        // The classes are built in a fresh map that is assigned only at the end, so a
        // ClassNotFoundException leaves the previous dictionary in place. Example: prefix a.b with
        // value Touch loads class a.b.Touch.
        HashMap<String, Class> classDictionary = new HashMap<String, Class>();
        for (String name : dictionaryStrings.keySet()) {
            classDictionary.put(name, Class.forName(prefix + "." + dictionaryStrings.get(name)));
        }
        _classDictionary = classDictionary;
    }

    static Map<String, Class> getClassDictionary() {
        return _classDictionary;
    }

    /**
     * Per-thread pointer to the program being built, readable through getCurrentProgram while
     * objects are created, and null outside init.
     */
    private static final ThreadLocal<RobotProgram> _currentProgram = new ThreadLocal<RobotProgram>() {
        @Override protected RobotProgram initialValue() {
            return null;
        }
    };

    static void setCurrentProgram(RobotProgram program) {
        _currentProgram.set(program);
    }

    private ActionScheduler actionScheduler;
    private RobotProgramModel _programModel;
    private RobotManager _robotManager;
    private Map<Class, Signaler> _signalers;
    private Action _initialAction;
    private Vector<Trigger> triggers;
    private Vector<Action> actions;
    /**
     * Every object registered by id through setGlobal; reference resolution, getActionById and
     * signaler lookup all read from it.
     */
    private Map<String, Object> _indexes = new HashMap<String, Object>();
    /**
     * The program's variables; the end signaler and any newly created signaler that is a
     * VariableScope.Updater share this scope.
     */
    private VariableScope variables = new VariableScope();

    // The game's tick reports actions to these while the screen leaving the game removes its
    // coordinator; copy-on-write for the same reason as the end listeners below.
    private List<ActionSchedulerListener> actionSchedulerListeners = new CopyOnWriteArrayList<ActionSchedulerListener>();

    private Vector<TriggerStatusListener> triggerStatusListeners = new Vector<TriggerStatusListener>();
    // The game's tick iterates the end listeners while a screen on the main thread adds or removes
    // one; a copy-on-write list keeps that from ending the tick.
    private List<TerminationListener> terminationListeners = new CopyOnWriteArrayList<TerminationListener>();

    /**
     * Emptied before objects are created and walked by resolveReferences once they all exist.
     */
    private Vector<RobotProgramReference> references = new Vector<RobotProgramReference>();
    private VariableSignaler _endProgramSignaler = new VariableSignaler(PROGRAM_TERMINATE);

    public RobotProgram init(String jsonData, RobotManager robotManager, ActionScheduler actionScheduler) throws RobotProgramException {
        try {
            // The class lock serializes builds across programs; the inner init takes the same lock
            // again, which Java allows because monitors are reentrant.
            synchronized(this.getClass()) {
                RobotProgram.setCurrentProgram(this);
                ObjectMapper mapper = new ObjectMapper();
                RobotProgramModel programModel = mapper.readValue(jsonData, RobotProgramModel.class);
                init(programModel, robotManager, actionScheduler);
                RobotProgram.setCurrentProgram(null);
            }
        } catch (Exception e) {
            // Any failure, including a RobotProgramException from the model init, comes out
            // wrapped in a new RobotProgramException.
            throw new RobotProgramException("Exception during initialization", e);
        }
        return this;
    }

    public RobotProgram init(RobotProgramModel programModel, RobotManager robotManager, ActionScheduler actionScheduler) throws RobotProgramException {
        _programModel = programModel;
        _robotManager = robotManager;
        this.actionScheduler = actionScheduler;
        if (this.actionScheduler != null) {
            // Registering here lets actionStatusChanged relay scheduler events to this program's
            // listeners.
            this.actionScheduler.addListener(this);
        }
        synchronized(this.getClass()) {
            RobotProgram.setCurrentProgram(this);

            references.removeAllElements();
            Vector<Action> actions = new Vector<Action>();
            for (RobotProgramObjectModel actionModel : programModel.getActions()) {
                Action action = (Action)actionModel.createProgramObject(programModel,this);
                actions.add(action);
            }
            this.actions = actions;
            Vector<Trigger> triggers = new Vector<Trigger>();
            // The triggers vector keeps the model order, so index i here matches
            // getTriggers().get(i) in initializeObjectsWithModel.
            for (RobotProgramObjectModel triggerModel : programModel.getTriggers()) {
                Trigger trigger = (Trigger)triggerModel.createProgramObject(programModel,this);
                triggers.add(trigger);
            }
            this.triggers = triggers;
            Map<Class, Signaler> signalers = new HashMap<Class, Signaler>();
            for (RobotProgramObjectModel signalerModel : programModel.getSignalers()) {
                Object tmpSignaler = signalerModel.createProgramObject(programModel,this);
                // Objects that are not Signalers are created but not kept; two signalers of the
                // same class leave only the later one in the map.
                if (Signaler.class.isAssignableFrom(tmpSignaler.getClass())) {
                    Signaler signaler = (Signaler)tmpSignaler;
                    signalers.put(signaler.getClass(), signaler);
                }
            }
            this._signalers = signalers;

            // Runs after every object exists, so a reference can point at any id regardless of the
            // order the models came in.
            resolveReferences();

            RobotProgram.setCurrentProgram(null);
        }
        return this;
    }

    public void prepare() throws RobotProgramException {

        _endProgramSignaler.setVariableScope(variables);
        // Every start prepares again; the last start's end listener goes, so an end is told once.
        _endProgramSignaler.clearListeners();
        _endProgramSignaler.addListener(new Signaler.SignalerListener() {
            @Override
            public void onSignalTriggered(Signaler signaler, Object val) {
                // TRUE gives failure, and a number from 0 to 2 picks the state by index; anything
                // else, including FALSE, the Continue enum that reset stores or an out-of-range
                // number, stays Continue. Example: 2 gives TerminateGameOverSuccess.
                TerminationState state = TerminationState.Continue;
                if (Boolean.TRUE.equals(val)) {
                    state = TerminationState.TerminateGameOverFailure;
                } else if (val instanceof Number) {
                    int intVal = ((Number)val).intValue();
                    if (intVal >= 0 && intVal < TerminationState.values().length) {
                        state = TerminationState.values()[intVal];
                    }
                }
                // Listeners hear every signal, Continue included, so each one must check the state
                // it receives.
                for (TerminationListener listener : terminationListeners) {
                    listener.onTerminate(RobotProgram.this, state);
                }
            }
        });

        initializeObjectsWithModel(_programModel);
    }

    public void reset() {
        // Clears the variables, then seeds the end variable with Continue so that isTerminated
        // reports false until something ends the program.
        variables.reset();
        variables.set(PROGRAM_TERMINATE, TerminationState.Continue);
    }

    public void execute() throws RobotProgramException {
        if (_initialAction != null) {
            // The completion callback does nothing; with no initial action, execute does nothing
            // at all.
            _initialAction.perform(actionScheduler, new ActionComplete() {
                @Override
                public void onComplete(ActionScheduler scheduler, Action action) {

                }
            });
        }
    }

    public Action getActionById(String id) {
        // Returns null both for an unknown id and for an id bound to something that is not an
        // Action.
        Object a = _indexes.get(id);
        if (a instanceof Action) {
            return (Action)a;
        }
        return null;
    }

    /**
     * Unlike getGlobal, treats a missing or null-bound id as an error.
     */
    private Object lookupRef(String refId) throws RobotProgramException {
        Object object = _indexes.get(refId);
        if (object == null) {
            throw new RobotProgramException(String.format("reference '%s' does not exist.", refId));
        }
        return object;
    }

    private Signaler lookupSignaler(String signalerId, RobotProgramObjectModel objectModel) throws RobotProgramException {
        if (signalerId == null) {
            throw new RobotProgramException(String.format("object with id '%s' did not define a signaler class", objectModel.getId()));
        }
        // Registered objects are checked before dictionary names. Example: if touch is not
        // registered but the dictionary maps it to a class, the single cached instance of that
        // class is used, created on first use.
        Signaler signaler = signalerForId(signalerId);
        if (signaler == null) {
            signaler = signalerForClass(_classDictionary.get(signalerId));
            // A name missing from the dictionary gives a null class, which signalerForClass turns
            // into null, leading to this error.
            if (signaler == null) {
                throw new RobotProgramException(String.format("object with id '%s' referenced an unknown signaler: %s", objectModel.getId(), signalerId));
            }
        }
        return signaler;
    }

    private void resolveReferences() throws RobotProgramException {
        Object referredObject;
        Map<Class, IntrospectionHelper> classInfo = RobotProgramObjectModel.getClassInfoMap();
        for (RobotProgramReference reference : references) {
            Object property = reference.getReferringProperty();
            try {
                // Signaler references are handled separately: the found signaler is also stored in
                // the referring model under signalerClass, where initializeObjectsWithModel picks
                // it up, and a class with no signaler setter skips the property write.
                if (property.equals("signaler")) {
                    referredObject = lookupSignaler(reference.getReference(), reference.getReferringObjectModel());
                    reference.getReferringObjectModel().put("signalerClass", referredObject);
                    Object object = reference.getReferringObject();
                    IntrospectionHelper.Setter setter = classInfo.get(object.getClass()).setter((String)property);
                    if (setter != null) {
                        setter.set(object, referredObject);
                    }
                    continue;
                }
                // Any other reference must name a registered object.
                referredObject = lookupRef(reference.getReference());
                Object object = reference.getReferringObject();
                // A Vector with an integer property means a list slot; the slot must already
                // exist, because Vector.set does not grow the list.
                if (object instanceof Vector && property instanceof Integer) {
                    @SuppressWarnings("unchecked")
                    Vector<Object> vector = (Vector<Object>)object;
                    vector.set((Integer)property, referredObject);
                } else {
                    // A missing class entry, a missing setter, or a setter with neither a matching
                    // method nor a field throws NullPointerException, which is reported below as a
                    // failed reference.
                    classInfo.get(object.getClass()).setter((String)property).set(object, referredObject);
                }
            } catch (IllegalAccessException e) {
                throw new RobotProgramException(String.format("failure to resolve reference to '%s'", reference.getReferringProperty()));
            } catch (InvocationTargetException e) {
                throw new RobotProgramException(String.format("failure to resolve reference to '%s'", reference.getReferringProperty()));
            } catch (NullPointerException e) {
                throw new RobotProgramException(String.format("failure to resolve reference to '%s'", reference.getReferringProperty()));
            }
        }

        // A missing initial action id is an error; when the model has no id, any earlier initial
        // action is left untouched.
        if (_programModel.getInitialActionRefId() != null) {
            _initialAction = (Action)lookupRef(_programModel.getInitialActionRefId());
        }
    }

    private void initializeObjectsWithModel(RobotProgramModel programModel) throws RobotProgramException {
        int triggerModelIndex = 0;
        for (Trigger trigger : triggers) {
            // Only ActionTriggers are wired; other triggers are not enabled and not listened to.
            if (trigger instanceof ActionTrigger) {
                // The index advances for every trigger, so it lines up with the model entries.
                RobotProgramObjectModel triggerModel = programModel.getTriggers().get(triggerModelIndex);
                ActionTrigger actionTrigger = (ActionTrigger)trigger;
                Object exclusive = triggerModel.get("exclusive");
                // A model that omits exclusive gets exclusive turned on; an explicit value is left
                // as the object was created.
                if (exclusive == null) {
                    actionTrigger.setExclusive(true);
                }
                actionTrigger.setActionScheduler(actionScheduler);
                actionScheduler.addListener(actionTrigger);
                Object signaler = triggerModel.get("signalerClass");
                // signalerClass holds a name until resolveReferences replaces it with a Signaler;
                // a name is looked up now, and null or any other type is an error.
                if (signaler instanceof String) {
                    signaler = lookupSignaler((String)signaler, triggerModel);
                } else if (!(signaler instanceof Signaler)) {
                    throw new RobotProgramException(String.format("signaler reference is unknown '%s'", signaler));
                }
                ((Signaler)signaler).addListener(actionTrigger);
                trigger.setEnabled(true);
                // The program hears each wired trigger's status and relays it through
                // onTriggerStatusChanged.
                trigger.addTriggerStatusListener(this);
            }
            triggerModelIndex++;
        }

        // Includes signalers created on demand by earlier lookups, because those were added to the
        // same map.
        for (Signaler signaler : _signalers.values()) {
            if (signaler instanceof RobotListener) {
                _robotManager.addRobotListener((RobotListener)signaler);
            }
        }
    }

    void registerSignaler(Signaler signaler) {
        // Replaces any signaler of the same class.
        _signalers.put(signaler.getClass(), signaler);
    }

    private Signaler signalerForId(String id) {
        return (Signaler)getGlobal(id);
    }

    private Signaler signalerForClass(Class signalerClass) throws RobotProgramException {

        Signaler signaler;

        try {

            // Keeps one instance per class: a cached signaler is reused; otherwise one is made
            // with the no-argument constructor and cached, and a null class yields null.
            signaler = _signalers.get(signalerClass);
            if (signaler == null && signalerClass != null) {
                signaler = (Signaler)signalerClass.newInstance();
                _signalers.put(signalerClass, signaler);
                // A newly made signaler that tracks variables is pointed at this program's scope.
                if (signaler instanceof VariableScope.Updater) {
                    ((VariableScope.Updater)signaler).setVariableScope(this.variables);
                }
            }

        } catch (IllegalAccessException e) {
            throw new RobotProgramException("IllegalAccessException during signaler lookup", e);
        } catch (InstantiationException e) {
            throw new RobotProgramException("InstantiationException during signaler lookup", e);
        }

        return signaler;
    }

    public void addActionSchedulerListener(ActionSchedulerListener listener) {
        // Adding a listener that is already present has no effect; the other add methods follow
        // the same rule.
        if (!actionSchedulerListeners.contains(listener)) {
            actionSchedulerListeners.add(listener);
        }
    }

    public void removeActionSchedulerListener(ActionSchedulerListener listener) {
        actionSchedulerListeners.remove(listener);
    }

    public void addTriggerStatusListener(TriggerStatusListener listener) {
        if (!triggerStatusListeners.contains(listener)) {
            triggerStatusListeners.add(listener);
        }
    }

    public void removeTriggerStatusListener(TriggerStatusListener listener) {
        triggerStatusListeners.remove(listener);
    }

    public void addTerminationListener(TerminationListener listener) {
        if (!terminationListeners.contains(listener)) {
            terminationListeners.add(listener);
        }
    }

    /**
     * Only Actions are kept, and not under an id, so getActionById cannot find them, but
     * setInitialAction accepts them.
     */
    public void addObject(Object object) {
        if (object instanceof Action) {
            actions.add((Action)object);
        }

    }


    public void removeTerminationListener(TerminationListener listener) {
        terminationListeners.remove(listener);
    }

    @Override
    public void actionStatusChanged(Action action, ActionStatus newStatus, ActionScheduler scheduler) {
        // Relays each scheduler event to every registered listener.
        for (ActionSchedulerListener l : actionSchedulerListeners) {
            l.actionStatusChanged(action, newStatus, scheduler);
        }
    }

    @Override
    public void onTriggerStatusChanged(Trigger trigger, TriggerStatus newStatus) {
        for (TriggerStatusListener l : triggerStatusListeners) {
            l.onTriggerStatusChanged(trigger, newStatus);
        }
    }

    static RobotProgram getCurrentProgram() {
        return _currentProgram.get();
    }

    void setGlobal(String name, Object global) throws RobotProgramException {
        setGlobal(name, global, false);
    }

    void setGlobal(String name, Object global, boolean allowOverride) throws RobotProgramException {
        // The same object may be registered again under its name, but a different object under a
        // taken name is rejected unless override is allowed. A null global is stored yet later
        // counts as absent.
        if (!allowOverride && _indexes.get(name) != null && _indexes.get(name) != global) {
            throw new RobotProgramException(String.format("duplicate object with id '%s'.", name));
        }
        _indexes.put(name, global);
    }

    public String getName() {
        // Needs init first; until then the model is null.
        return _programModel.getName();
    }

    public String getDescription() {
        return _programModel.getDesc();
    }

    public Object getGlobal(String key) {
        return _indexes.get(key);
    }

    Vector<RobotProgramReference> getReferences() {
        return references;
    }

    public RobotManager getRobotManager() {
        return _robotManager;
    }

    public VariableScope getVariables() {
        return variables;
    }

    public void setInitialAction (Action action) {
        // Vector.contains uses equals, so the action must come from the model or have been added
        // through addObject.
        if (!actions.contains(action)) {
            throw new NoSuchElementException("Action " + action.getName() + " is has not been added to the program. Use addObject() first.");
        }
        _initialAction = action;
    }

    public Action getInitialAction() {
        return _initialAction;
    }

    public boolean isTerminated() {
        // Reads the same variable the end signaler watches. Example: 1, 2 or TRUE give true, while
        // 0, null or the Continue enum that reset stores give false.
        Object terminateValue = variables.get(PROGRAM_TERMINATE);
        // TRUE, or a number picking a game-over state as the end signaler reads it, counts.
        return Boolean.TRUE.equals(terminateValue) || (terminateValue instanceof Number
                && ((Number)terminateValue).intValue() > 0 && ((Number)terminateValue).intValue() < TerminationState.values().length);
    }

    public Collection<Signaler> getSignalers() {
        // Returns a live view of the signaler map, not a copy.
        return _signalers.values();
    }

    public Collection<Trigger> getTriggers() {
        // Returns the live trigger vector built by init.
        return triggers;
    }
}
