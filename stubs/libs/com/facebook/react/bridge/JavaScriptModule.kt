// Stands in for React Native's JavaScriptModule, the marker of a JS module's native interface.
package com.facebook.react.bridge

interface JavaScriptModule
