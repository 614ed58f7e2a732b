package com.solvaro.sensrelay.client.util;

/** 002 와 같은 테스트를 001 의 ImUtils 로 돈다. */
public class ImUtils001Test extends ImUtilsTest {
}
