// Stand-in for the speech-cloud SDK (com.sinovoice.hcicloudsdk): the system init parameters.
package com.sinovoice.hcicloudsdk.common;

public class InitParam extends HciParam {
}
