// Stand-in for the host: a depth comparison.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp { ALWAYS_PASS, GREATER_THAN_OR_EQUAL }
