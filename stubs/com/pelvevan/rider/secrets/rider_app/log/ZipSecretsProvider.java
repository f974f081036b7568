// Stand-in for the company's secrets provider (com.pelvevan.rider.secrets), which is not in the tree nor on Maven Central.
// No secrets are provisioned in this build: the log archive password is the build's setting, the string resource log_archive_password.
package com.pelvevan.rider.secrets.rider_app.log;

public class ZipSecretsProvider {
    public LogSecrets getLogSecrets() {
        return new LogSecrets(via.rider.ViaRiderApplication.getInstance2().getString(hinwech.neumunster.R.string.log_archive_password));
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
