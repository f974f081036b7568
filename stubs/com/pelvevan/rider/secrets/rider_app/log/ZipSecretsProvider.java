// Stand-in for the company's secrets provider (com.pelvevan.rider.secrets), which is not in the tree nor on Maven Central.
// No secrets are provisioned in this build: the log archive password is null.
package com.pelvevan.rider.secrets.rider_app.log;

public class ZipSecretsProvider {
    public LogSecrets getLogSecrets() {
        return new LogSecrets(null);
    }

    public static final class LogSecrets {
        private final String password;

        LogSecrets(String password) {
            this.password = password;
        }

        public String getPassword() {
            return password;
        }
    }
}
