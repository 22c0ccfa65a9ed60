/*
 * Gives models a callback registry keyed by interface type, one listener per type with later puts
 * replacing earlier ones, plus a map of in-flight network calls by tag so pending requests can be
 * cancelled.
 */
package com.obdelix.habits.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Call;

public class BaseModel {
        private Map<Class<?>, Object> mCallbackMap = new HashMap<>();

        protected Map<String,Call> callMap = new HashMap<>();

        public <T> void putCallback(Class<T> callbackClass, T callback) {
            mCallbackMap.put(callbackClass, callback);
        }

        protected <T> T getCallback(Class<T> callbackClass) {
            // Returns null when no callback of that type was registered.
            return callbackClass.cast(mCallbackMap.get(callbackClass));
        }

        protected <T> boolean hasCallback(Class<T> callbackClass) {
            return mCallbackMap.containsKey(callbackClass);
        }

         /**
          * Cancels every call still held; AlarmModel removes a tag when its call finishes, so
          * normally only pending ones remain.
          */
         public void destroy() {
             Iterator<Map.Entry<String, Call>> iter = callMap.entrySet().iterator();
             while (iter.hasNext()) {
                 Map.Entry<String, Call> entry = iter.next();
                 Call call = entry.getValue();
                 call.cancel();
             }
        }
         public void cancelCall(String requestTag){
            // Unknown tags are ignored.
            if (callMap.containsKey(requestTag))
                callMap.get(requestTag).cancel();
        }
}
