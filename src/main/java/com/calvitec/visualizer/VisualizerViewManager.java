/*
 * Registers a native view type with React Native under the name "VisualizerView". React Native
 * calls createViewInstance for each element and the setter whenever the program prop is set, and
 * the setter passes the value straight to the view's setProgram.
 */
package com.calvitec.visualizer;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import tv.plex.labs.visualizer.VisualizerView;

public class VisualizerViewManager extends SimpleViewManager<VisualizerView>
{
    /**
     * The name getName returns, which the JavaScript side must use to refer to this view.
     */
    public static final String REACT_CLASS = "VisualizerView";

    @Override
    protected VisualizerView createViewInstance(ThemedReactContext reactContext)
    {
        return new VisualizerView(reactContext);
    }

    @ReactProp(name = "program")
    public void setProgram(VisualizerView view, String program)
    {
        view.setProgram(program);
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
