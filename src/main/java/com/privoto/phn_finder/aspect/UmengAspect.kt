/*
 * AspectJ advice that runs before woven Activity onResume and onPause executions and reports each
 * one to Umeng's MobclickAgent, so activities need no analytics calls of their own.
 */
package com.privoto.phn_finder.aspect

import android.content.Context
import com.privoto.phn_finder.Utils.Utils
import com.umeng.analytics.MobclickAgent
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Before
import org.aspectj.lang.annotation.Pointcut

@Aspect
class UmengAspect {

    @Pointcut("execution(* android.app.Activity.onResume(..))")
    fun resumePointCut() {
        //PointCut
    }

    @Before("resumePointCut()")
    fun beforeResume(point: JoinPoint) {
        Utils.log("before resume")
        // point.target is the activity whose onResume is running, cast to the Context that
        // MobclickAgent expects.
        MobclickAgent.onResume(point.target as Context)
    }

    @Pointcut("execution(* android.app.Activity.onPause(..))")
    fun pausePointCut() {
        //PointCut
    }

    @Before("pausePointCut()")
    fun beforePause(point: JoinPoint) {
        Utils.log("before pause")
        MobclickAgent.onPause(point.target as Context)
    }
}
