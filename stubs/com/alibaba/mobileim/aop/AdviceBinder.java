/* Stand-in for the IM SDK: binds advice classes to points. The stand-in's screens take no customisation, so the
   bindings are only kept. */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class> ADVICES = new EnumMap<>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class advice) {
        ADVICES.put(pointCut, advice);
    }
}
