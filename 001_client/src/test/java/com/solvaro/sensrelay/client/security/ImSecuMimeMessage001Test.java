package com.solvaro.sensrelay.client.security;

/** 002 와 같은 테스트를 001 의 ImSecuMimeMessage 로 돈다. */
public class ImSecuMimeMessage001Test extends ImSecuMimeMessageTest {
}
