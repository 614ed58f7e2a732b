package com.solvaro.sensrelay.client.util;

/** 002 와 같은 테스트를 001 의 ImFileUtil 로 돈다. */
public class ImFileUtil001Test extends ImFileUtilTest {
}
