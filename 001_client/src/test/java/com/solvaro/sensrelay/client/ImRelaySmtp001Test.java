package com.solvaro.sensrelay.client;

/**
 * 002 와 같은 호출들을 001 의 ImRelaySmtp 로 릴레이 대역 서버에 보낸다.
 */
public class ImRelaySmtp001Test extends ImRelaySmtpTest {
}
