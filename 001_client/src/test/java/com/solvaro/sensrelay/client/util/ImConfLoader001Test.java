package com.solvaro.sensrelay.client.util;

/** 002 와 같은 테스트를 001 의 ImConfLoader 로 돈다. */
public class ImConfLoader001Test extends ImConfLoaderTest {
}
