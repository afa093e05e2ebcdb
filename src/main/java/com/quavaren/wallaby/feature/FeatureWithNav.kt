/*
 * Marker interface with no members for features that have navigation.
 */
package com.quavaren.wallaby.feature

interface FeatureWithNav
