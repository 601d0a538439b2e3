package com.brivitra.patientengagement.core.component

/**
 * This provider will give us direct construction access to APIs and keep their relationship to the association ID
 */
class ComponentAPIProvider private constructor() {

    /**
     * Holds at most one API per key, because register rejects a key that is already present.
     */
    private val componentAPIs: HashMap<ComponentAPIKey, IComponentAPI> = HashMap()

    companion object {
        @JvmStatic
        fun getComponentAPIProvider(): ComponentAPIProvider = instance

        /**
         * The same instance as getComponentAPIProvider, for Kotlin callers that read it as a property.
         */
        @get:JvmName("componentAPIProviderInstance")
        val componentAPIProvider: ComponentAPIProvider get() = instance

        // One instance for the whole process. The static get forwards to it, so both paths see the
        // same registrations.
        private val instance = ComponentAPIProvider()

        /**
         * Retrieve a component API of specified type
         * @param componentAPIKey Key of the target API
         * @param clazz Class type of the API
         */
        fun <T : IComponentAPI> get(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
            return instance.get(componentAPIKey, clazz)
        }

        /**
         * Retrieve a component API of specified type
         * @param componentAPIKey Key of the target API
         * @param T Type of the API
         */
        inline fun <reified T : IComponentAPI> get(componentAPIKey: ComponentAPIKey): T? {
            return get(componentAPIKey, T::class.java)
        }
    }

    /**
     * This will tell the provider how to locate a particular component reference
     * @param componentAPIKey Key of the target API
     * @param componentAPI The component API to register
     */
    @Throws(Exception::class)
    fun register(componentAPIKey: ComponentAPIKey, componentAPI: IComponentAPI) {
        // A duplicate key throws rather than overwriting, so the first registration for a key
        // stays in place.
        if (componentAPIs.containsKey(componentAPIKey)) {
            throw Exception("An object is already registered for key: $componentAPIKey")
        }

        componentAPIs[componentAPIKey] = componentAPI
    }

    /**
     * Retrieve a component API
     * @param componentAPIKey Key of the target API
     * @param clazz Class type of the API
     */
    fun <T : IComponentAPI> get(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
        // Gives null both when nothing is registered for the key and when the registered object is
        // not a T.
        return componentAPIs[componentAPIKey]?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
    }
}
