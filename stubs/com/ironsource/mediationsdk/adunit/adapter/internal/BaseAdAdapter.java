// Stand-in for ironSource LevelPlay's BaseAdAdapter: wraps a network adapter for an ad unit.
package com.ironsource.mediationsdk.adunit.adapter.internal;

public class BaseAdAdapter {
}
