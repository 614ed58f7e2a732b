package com.solvaro.sensrelay.client.mail;

/** 002 와 같은 테스트를 001 의 ImMessage, ImAttach 로 돈다. */
public class ImMessage001Test extends ImMessageTest {
}
