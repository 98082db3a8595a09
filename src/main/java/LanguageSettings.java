final class LanguageSettings {
	static int languageId;
}
